/*
 * Keeps headers as two parallel lists, where index i in names and values forms one pair, with
 * duplicates and order kept.
 */
package com.bytedance.sdk.component.http;

import java.util.ArrayList;
import java.util.List;

public final class Headers2 extends RequestBody2 {

  List<String> names;
  List<String> values;

  Headers2(List<String> names, List<String> values) {
    this.names = names;
    this.values = values;
  }

  public static final class Builder {

    private final List<String> names = new ArrayList<>();
    private final List<String> values = new ArrayList<>();

    public Builder add(String name, String value) {
      names.add(name);
      values.add(value);
      return this;
    }

    /**
     * Hands over the builder's own lists, so later add calls on this builder also change the built
     * Headers2.
     */
    public Headers2 build() {
      return new Headers2(names, values);
    }
  }
}

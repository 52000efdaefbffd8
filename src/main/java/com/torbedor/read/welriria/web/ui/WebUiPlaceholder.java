/*
 * Final class with an empty body, so it holds no fields, methods or state.
 */
package com.torbedor.read.welriria.web.ui;

public final class WebUiPlaceholder {
}

/*
 * Holds the settings for one push notification and passes them between Android components as a
 * Parcelable. The helper predicates turn raw string, number and flag fields into yes/no decisions
 * such as channel choice, full-screen intent, countdown and layout. writeToParcel and
 * ParcelCreator.createFromParcel share one fixed field order, so any field added, removed or moved
 * must change both together.
 */
package com.torbedor.read.welriria.push.api

import android.os.Parcel
import android.os.Parcelable
import java.util.Locale

data class PvPushNotificationBean(var image: String? = null,
                             var title: String? = null,
                             var body: String? = null,
                             var fold_style_type: String = "",
                             var fold_style_img_url: String = "",
                             var fold_style_text: String = "",
                             var unfold_style_text: String = "",
                             var sound_name: String = "",
                             var push_channel_type: String = "",
                             var notification_type: String = "",
                             var unfold_style_layout: String = "",
                             var unfold_style_img_url: String = "",
                             var icon: String = "",
                             var icon_text: String = "",
                             var cache_push: Boolean = false,
                             var vibrate: Boolean = false,
                             var no_clear: Boolean = false,
                             var priority: String? = "",
                             var count_down: Int = 0,
                             var clear_history: Boolean = false,
                             val redirect_to_channel: String? = null): Parcelable {
  override fun describeContents(): Int {
    return 0
  }

  fun isNewChannel(): Boolean {
    return push_channel_type.equals("new")
  }

  fun isMaxChannel(): Boolean {
    // A null priority counts as empty, and the Locale.ROOT lowercase makes the match
    // case-insensitive, so "MAX" or "Max" returns true; isNewChannel and isFullIntent below match
    // case-sensitively.
    val priority = (priority ?: "").lowercase(Locale.ROOT)
    return priority == "max"
  }

  fun isFullIntent(): Boolean {
    return notification_type.equals("front")
  }

  /**
   * Zero and negative values both mean no countdown, so count_down = -5 returns false.
   */
  fun needCountdown(): Boolean {
    return count_down > 0
  }

  fun needClearHistory(): Boolean {
    return clear_history
  }

  fun isTopBottomStyle(): Boolean {
    // Only an exact match with TB returns true; LR, an empty string or any other layout value
    // returns false.
    return unfold_style_layout == TB
  }

  /**
   * This write order is the wire format that createFromParcel reads back. Booleans go out as 1 or
   * 0 ints, and the nullable strings image, title, body, priority and redirect_to_channel may be
   * written as null.
   */
  override fun writeToParcel(dest: Parcel, flags: Int) {
    dest.writeString(image)
    dest.writeString(title)
    dest.writeString(body)
    dest.writeString(fold_style_type)
    dest.writeString(fold_style_img_url)
    dest.writeString(fold_style_text)
    dest.writeString(unfold_style_text)
    dest.writeString(sound_name)
    dest.writeString(push_channel_type)
    dest.writeString(notification_type)
    dest.writeString(unfold_style_layout)
    dest.writeString(unfold_style_img_url)
    dest.writeString(icon)
    dest.writeString(icon_text)
    dest.writeInt(if (cache_push) 1 else 0)
    dest.writeInt(if (vibrate) 1 else 0)
    dest.writeInt(if (no_clear) 1 else 0)
    dest.writeString(priority)
    dest.writeInt(count_down)
    dest.writeInt(if (clear_history) 1 else 0)
    dest.writeString(redirect_to_channel)
  }

  class ParcelCreator : Parcelable.Creator<PvPushNotificationBean> {
    override fun createFromParcel(source: Parcel): PvPushNotificationBean {
      // Reads fields in the same order writeToParcel writes them. The !! reads rely on those
      // fourteen string properties having non-null types, so writeToParcel never writes null for
      // them. Any nonzero int reads back as true.
      return PvPushNotificationBean(source.readString(),
        source.readString(),
        source.readString(),
        source.readString()!!,
        source.readString()!!,
        source.readString()!!,
        source.readString()!!,
        source.readString()!!,
        source.readString()!!,
        source.readString()!!,
        source.readString()!!,
        source.readString()!!,
        source.readString()!!,
        source.readString()!!,
        source.readInt() != 0,
        source.readInt() != 0,
        source.readInt() != 0,
        source.readString(),
        source.readInt(),
        source.readInt() != 0,
        source.readString())
    }

    override fun newArray(size: Int): Array<PvPushNotificationBean?> {
      return arrayOfNulls(size)
    }
  }

  companion object {
    @JvmField val CREATOR: Parcelable.Creator<PvPushNotificationBean> = ParcelCreator()
    const val TB  = "top_text_bottom_image"
    const val LR = "left_text_right_image"

  }
}

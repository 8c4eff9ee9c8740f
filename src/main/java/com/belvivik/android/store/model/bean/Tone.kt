/*
 * Describes a voice tone choice with an id, a localized name and two icons, and maps that tone to
 * an audio filter effect.
 */
package com.belvivik.android.store.model.bean

import com.blankj.utilcode.util.StringUtils
import com.belvivik.android.store.DrawableIds
import com.belvivik.android.store.StringResources
import com.belvivik.media.AudioFilter

data class Tone(val id: Int, val name: String, val icon: Int, val selectedIcon: Int) {
    /**
     * Only the id is passed on, so the name and icons play no part in which effect is chosen.
     */
    fun toAudioEffect(): AudioFilter.Effect = AudioFilter.Effect.from(id)

    /**
     * The four preset tones read their names through StringUtils once, when the companion is
     * initialized, not on each access.
     */
    companion object {
        val original = Tone(
                0,
                StringUtils.getString(StringResources.liveview_tone_original),
                DrawableIds.svg_ic_calling_tone_origin_s,
                DrawableIds.svg_ic_calling_tone_origin_n)
        val male = Tone(
                1,
                StringUtils.getString(StringResources.liveview_tone_male),
                DrawableIds.svg_ic_calling_tone_male_s,
                DrawableIds.svg_ic_calling_tone_male_n)
        val female = Tone(
                2,
                StringUtils.getString(StringResources.liveview_tone_female),
                DrawableIds.svg_ic_calling_tone_female_s,
                DrawableIds.svg_ic_calling_tone_female_n)
        val neutral = Tone(
                3,
                StringUtils.getString(StringResources.liveview_tone_neutral),
                DrawableIds.svg_ic_calling_tone_neutral_s,
                DrawableIds.svg_ic_calling_tone_neutral_n)
    }
}

/*
 * Looks up a flag drawable by area code in a fixed map that is built once, when the object is
 * first used.
 */
package app.geo.country

import com.norroro.thumb.up.R

/**
 * Flag of a line's area (a two-letter country code, any case).
 */
object CountryUtils {

    /**
     * Keys are lower-case two-letter codes, and each value is a resource id. Only the codes listed
     * here have a flag; anything else, including a padded or three-letter code, falls through to
     * 0.
     */
    private val flags = mapOf(
        "ad" to R.drawable.flag_ad, "ae" to R.drawable.flag_ae, "af" to R.drawable.flag_af,
        "ar" to R.drawable.flag_ar, "at" to R.drawable.flag_at, "au" to R.drawable.flag_au,
        "az" to R.drawable.flag_az, "be" to R.drawable.flag_be, "bh" to R.drawable.flag_bh,
        "br" to R.drawable.flag_br, "ca" to R.drawable.flag_ca, "ch" to R.drawable.flag_ch,
        "cl" to R.drawable.flag_cl, "cn" to R.drawable.flag_cn, "cu" to R.drawable.flag_cu,
        "cz" to R.drawable.flag_cz, "de" to R.drawable.flag_de, "dk" to R.drawable.flag_dk,
        "er" to R.drawable.flag_er, "es" to R.drawable.flag_es, "fl" to R.drawable.flag_fl,
        "fr" to R.drawable.flag_fr, "hk" to R.drawable.flag_hk, "hu" to R.drawable.flag_hu,
        "id" to R.drawable.flag_id, "ie" to R.drawable.flag_ie, "il" to R.drawable.flag_il,
        "in" to R.drawable.flag_in, "ir" to R.drawable.flag_ir, "it" to R.drawable.flag_it,
        "jp" to R.drawable.flag_jp, "kr" to R.drawable.flag_kr, "lu" to R.drawable.flag_lu,
        "my" to R.drawable.flag_my, "ng" to R.drawable.flag_ng, "nl" to R.drawable.flag_nl,
        "no" to R.drawable.flag_no, "nz" to R.drawable.flag_nz, "ph" to R.drawable.flag_ph,
        "pk" to R.drawable.flag_pk, "pl" to R.drawable.flag_pl, "ru" to R.drawable.flag_ru,
        "sa" to R.drawable.flag_sa, "se" to R.drawable.flag_se, "sg" to R.drawable.flag_sg,
        "th" to R.drawable.flag_th, "tm" to R.drawable.flag_tm, "tw" to R.drawable.flag_tw,
        "uk" to R.drawable.flag_uk, "us" to R.drawable.flag_us, "vn" to R.drawable.flag_vn,
        "za" to R.drawable.flag_za
    )

    /**
     * The flag drawable of the area; 0 (no image) for an area without one.
     */
    fun getFlagResource(code: String): Int {
        // lowercase() is locale-independent, so "US" becomes "us" and finds flag_us on any device
        // locale. "usa" finds nothing and returns 0, which callers must treat as no image.
        return flags[code.lowercase()] ?: 0
    }
}

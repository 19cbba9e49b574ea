package com.bravetec.camv.country;

import android.content.Context;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import app.pinyin.PinyinHelper;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

/**
 * One country of the picker: its name in the given language, its ISO code and its calling code.
 * The calling codes come from libphonenumber. PickActivity returns one as the "country" extra in
 * the form toString() writes and fromString() reads.
 */
public class CountryInfo {
    public final String name;
    public final String isoCode;
    public final int code;

    public CountryInfo(String name, String isoCode, int code) {
        this.name = name;
        this.isoCode = isoCode;
        this.code = code;
    }

    /** All countries, named for locale (the context's when null), sorted by name (Chinese by pinyin). */
    public static ArrayList<CountryInfo> loadCountries(Context context, Locale locale) {
        final Locale lang = locale != null ? locale : context.getResources().getConfiguration().locale;
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        ArrayList<CountryInfo> list = new ArrayList<CountryInfo>();
        for (int callingCode : util.getSupportedCallingCodes()) {
            for (String iso : util.getRegionCodesForCountryCode(callingCode)) {
                if (!"001".equals(iso)) {
                    list.add(new CountryInfo(new Locale("", iso).getDisplayCountry(lang), iso, callingCode));
                }
            }
        }
        final Collator collator = Collator.getInstance(lang);
        Collections.sort(list, new Comparator<CountryInfo>() {
            @Override
            public int compare(CountryInfo a, CountryInfo b) {
                return collator.compare(PinyinHelper.format(a.name, " "), PinyinHelper.format(b.name, " "));
            }
        });
        return list;
    }

    /** Reads what toString() wrote: name, ISO code and calling code separated by '|'. */
    public static CountryInfo fromString(String text) {
        String[] parts = text.split("\\|");
        return new CountryInfo(parts[0], parts[1], Integer.parseInt(parts[2]));
    }

    @Override
    public String toString() {
        return name + "|" + isoCode + "|" + code;
    }
}

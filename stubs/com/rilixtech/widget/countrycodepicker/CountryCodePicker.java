// Stand-in for CountryCodePicker of the rilixtech country code picker, which no public registry
// serves: a text view showing the chosen country's calling code that opens the list of countries
// when tapped. Calling codes come from libphonenumber, names from java.util.Locale; the default
// country is the device's, else Saudi Arabia.
package com.rilixtech.widget.countrycodepicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Unlike the library's picker, which is a RelativeLayout that can show a flag and opens a country
 * dialog with a search box, this stub is a plain TextView showing the region code and "+" calling
 * code. Tapping it opens a basic list dialog with no search.
 */
public class CountryCodePicker extends TextView {
    private static final String FALLBACK_COUNTRY = "SA";

    private final List<Country> countries;
    private final Country defaultCountry;
    private OnCountryChangeListener onCountryChangeListener;

    public CountryCodePicker(Context context) {
        this(context, null);
    }

    public CountryCodePicker(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public CountryCodePicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        countries = loadCountries();
        defaultCountry = find(Locale.getDefault().getCountry(), find(FALLBACK_COUNTRY, countries.get(0)));
        show(defaultCountry);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showCountryList();
            }
        });
    }

    public interface OnCountryChangeListener {
        void onCountrySelected(Country selectedCountry);
    }

    public void setOnCountryChangeListener(OnCountryChangeListener onCountryChangeListener) {
        this.onCountryChangeListener = onCountryChangeListener;
    }

    /**
     * The default country's calling code with "+", e.g. "+966".
     */
    public String getDefaultCountryCodeWithPlus() {
        return "+" + defaultCountry.getPhoneCode();
    }

    /**
     * The default country's name in the device language.
     */
    public String getDefaultCountryName() {
        return defaultCountry.getName();
    }

    private void showCountryList() {
        String[] labels = new String[countries.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = countries.get(i).getName() + "  +" + countries.get(i).getPhoneCode();
        }
        new AlertDialog.Builder(getContext())
                .setItems(labels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Country country = countries.get(which);
                        show(country);
                        if (onCountryChangeListener != null) onCountryChangeListener.onCountrySelected(country);
                    }
                })
                .show();
    }

    private void show(Country country) {
        setText(country.getNameCode() + " +" + country.getPhoneCode());
    }

    private Country find(String nameCode, Country orElse) {
        for (Country country : countries) {
            if (country.getNameCode().equalsIgnoreCase(nameCode)) return country;
        }
        return orElse;
    }

    /**
     * Every region libphonenumber knows, sorted by name.
     */
    private static List<Country> loadCountries() {
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        List<Country> list = new ArrayList<>();
        for (int callingCode : util.getSupportedCallingCodes()) {
            for (String region : util.getRegionCodesForCountryCode(callingCode)) {
                if (region.equals("001")) continue;
                list.add(new Country(region, String.valueOf(callingCode),
                        new Locale("", region).getDisplayCountry()));
            }
        }
        final Collator collator = Collator.getInstance();
        Collections.sort(list, new Comparator<Country>() {
            @Override
            public int compare(Country a, Country b) {
                return collator.compare(a.getName(), b.getName());
            }
        });
        return list;
    }
}

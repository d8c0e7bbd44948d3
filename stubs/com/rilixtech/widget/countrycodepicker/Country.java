// Stand-in for Country of the rilixtech country code picker, which no public registry serves: one
// country with its calling code.
package com.rilixtech.widget.countrycodepicker;

public class Country {
    private final String nameCode;
    private final String phoneCode;
    private final String name;

    Country(String nameCode, String phoneCode, String name) {
        this.nameCode = nameCode;
        this.phoneCode = phoneCode;
        this.name = name;
    }

    String getNameCode() {
        return nameCode;
    }

    /**
     * The calling code without "+", e.g. "966".
     */
    public String getPhoneCode() {
        return phoneCode;
    }

    /**
     * The country's name in the device language.
     */
    public String getName() {
        return name;
    }
}

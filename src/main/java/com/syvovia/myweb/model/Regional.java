/*
 * Pairs one province name with its list of city names. It is serializable, and toString prints
 * cities before province.
 */
package com.syvovia.myweb.model;

import java.io.Serializable;
import java.util.List;

public class Regional implements Serializable {

    public String province;

    public List<String> cities;

    @Override
    public String toString() {
        return "Regional [cities=" + cities + ", province=" + province + "]";
    }

}

/*
 * Province data for a picker wheel. Each province has a name and a list of cities, and each city
 * has a name and a list of area names.
 */
package cn.mivarex.dnb51.model;

import com.xuexiang.xui.widget.picker.wheelview.interfaces.IPickerViewData;

import java.util.List;

/**
 * One province of assets/province.json, with its cities and their areas.
 */
public class ProvinceInfo implements IPickerViewData {
    private String name;
    private List<City> city;

    public String getName() {
        return name;
    }

    /**
     * Returns the field as it is, which is null when the source had no city list.
     */
    public List<City> getCityList() {
        return city;
    }

    /**
     * The picker wheel shows the province name.
     */
    @Override
    public String getPickerViewText() {
        return name;
    }

    public static class City {
        private String name;
        private List<String> area;

        public String getName() {
            return name;
        }

        public List<String> getArea() {
            return area;
        }
    }
}

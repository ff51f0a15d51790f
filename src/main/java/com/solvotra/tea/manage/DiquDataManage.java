/*
 * Loads the three-level region tree (provinces, their cities, each city's sub-regions) from
 * DiquDao once and holds it in a lazily created singleton. loadData fills three parallel lists,
 * and the getters return them as they are. For example, areas.get(2).get(0) holds the entries
 * under the first city of the third province.
 */
package com.solvotra.tea.manage;

import android.content.Context;

import com.solvotra.tea.db.DiquDao;
import com.solvotra.tea.entity.AreaBean;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 管理地区数据
 */

public class DiquDataManage {
    private List<AreaBean> provinces = null;
    /**
     * Index i holds the cities of provinces.get(i).
     */
    private List<List<AreaBean>> cities = null;
    /**
     * Index [i][j] holds the entries under cities.get(i).get(j).
     */
    private List<List<List<AreaBean>>> areas = null;

    public static synchronized DiquDataManage getInstance() {
        return InstanceHolder.instance;
    }

    public void loadData(Context context) {
        // Skips reloading only when areas is non-empty; if DiquDao returns no provinces, every
        // call queries again.
        if (isLoadSuccess()){
            return;
        }

        provinces = DiquDao.getProvince(context);
        cities = new ArrayList<>();
        areas = new ArrayList<>();
        for (AreaBean bean : provinces) {
            List<AreaBean> cityBeans = DiquDao.getCity(context, bean.getRegion_id());
            cities.add(cityBeans);

            List<List<AreaBean>> countrys = new ArrayList<>();
            for (AreaBean city : cityBeans) {
                countrys.add(DiquDao.getCountry(context, city.getRegion_id()));
            }
            areas.add(countrys);
        }
    }


    /**
     * Checks areas, the last list filled, but not provinces or cities.
     */
    public boolean isLoadSuccess() {
        return areas != null && !areas.isEmpty();
    }

    public List<AreaBean> getProvinces() {
        return provinces;
    }

    public List<List<AreaBean>> getCities() {
        return cities;
    }

    public List<List<List<AreaBean>>> getAreas() {
        return areas;
    }

    private DiquDataManage() {
    }

    public static class InstanceHolder {
        private static DiquDataManage instance = new DiquDataManage();
    }
}

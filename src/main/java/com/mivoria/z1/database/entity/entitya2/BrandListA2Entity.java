package com.mivoria.z1.database.entity.entitya2;

import com.mivoria.z1.database.entity.entity5.BaseReplyEntity;
import java.util.List;

/**
 * Reply of infrared/yky/brand/list: the infrared brands of one device type. A brand entry may
 * also stand for a fixed model of its own (deviceModel), as the RGB light's two remotes do.
 */
public class BrandListA2Entity extends BaseReplyEntity {
    private ObjEntity obj;

    public ObjEntity getObj() {
        return obj;
    }

    public void setObj(ObjEntity obj) {
        this.obj = obj;
    }

    public static class ObjEntity {
        private List<BrandListEntity> brandList;

        public List<BrandListEntity> getBrandList() {
            return brandList;
        }

        public void setBrandList(List<BrandListEntity> brandList) {
            this.brandList = brandList;
        }

        public static class BrandListEntity {
            private String brandId;
            private String brandName;
            private String deviceModel;

            public String getBrandId() {
                return brandId;
            }

            public void setBrandId(String brandId) {
                this.brandId = brandId;
            }

            public String getBrandName() {
                return brandName;
            }

            public void setBrandName(String brandName) {
                this.brandName = brandName;
            }

            public String getDeviceModel() {
                return deviceModel;
            }

            public void setDeviceModel(String deviceModel) {
                this.deviceModel = deviceModel;
            }
        }
    }
}

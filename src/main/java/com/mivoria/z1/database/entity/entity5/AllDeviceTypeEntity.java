package com.mivoria.z1.database.entity.entity5;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * Reply of device/devicemodel/category/list: the catalogue of device models that can be added,
 * by category, e.g. {"flag":1,"data":[{"name":"网关","sort":1,"deviceModels":[{"name":"...",
 * "deviceTypeCode":"000","code":"1","postStatus":1,...}]}]}.
 */
public class AllDeviceTypeEntity extends BaseReplyEntity {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * One category: its name, its place in the catalogue (sort: below 3 gateways, below 9
     * infrared, below 50 433 MHz, then cameras) and its models.
     */
    public static class DataBean {
        private String name;
        private int sort;
        private List<DeviceModelsBean> deviceModels;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getSort() {
            return sort;
        }

        public void setSort(int sort) {
            this.sort = sort;
        }

        public List<DeviceModelsBean> getDeviceModels() {
            return deviceModels;
        }

        public void setDeviceModels(List<DeviceModelsBean> deviceModels) {
            this.deviceModels = deviceModels;
        }

        /**
         * One model: its name, device type (deviceTypeCode, e.g. "000" a Wi-Fi device) and model
         * code (code), its subtype, the standard codes that find matching AI devices, the title
         * note of the adding screens (titleRemark), whether it can be added yet (postStatus 0
         * not yet), its software settings (softwareMap, e.g. apNet, netSetMethod) and the
         * versions to choose from (versionList). It is handed to the version picker as an
         * intent extra.
         */
        public static class DeviceModelsBean implements Serializable {
            private String name;
            private String deviceTypeCode;
            private String code;
            private String subType;
            private String standardCodes;
            private String titleRemark;
            private int postStatus;
            private Map<String, Object> softwareMap;
            private List<VersionListBean> versionList;

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getDeviceTypeCode() {
                return deviceTypeCode;
            }

            public void setDeviceTypeCode(String deviceTypeCode) {
                this.deviceTypeCode = deviceTypeCode;
            }

            public String getCode() {
                return code;
            }

            public void setCode(String code) {
                this.code = code;
            }

            public String getSubType() {
                return subType;
            }

            public void setSubType(String subType) {
                this.subType = subType;
            }

            public String getStandardCodes() {
                return standardCodes;
            }

            public void setStandardCodes(String standardCodes) {
                this.standardCodes = standardCodes;
            }

            public String getTitleRemark() {
                return titleRemark;
            }

            public void setTitleRemark(String titleRemark) {
                this.titleRemark = titleRemark;
            }

            public int getPostStatus() {
                return postStatus;
            }

            public void setPostStatus(int postStatus) {
                this.postStatus = postStatus;
            }

            public Map<String, Object> getSoftwareMap() {
                return softwareMap;
            }

            public void setSoftwareMap(Map<String, Object> softwareMap) {
                this.softwareMap = softwareMap;
            }

            public List<VersionListBean> getVersionList() {
                return versionList;
            }

            public void setVersionList(List<VersionListBean> versionList) {
                this.versionList = versionList;
            }

            /**
             * One version of the model: value is what the AI device search is asked for.
             */
            public static class VersionListBean implements Serializable {
                private String value;

                public String getValue() {
                    return value;
                }

                public void setValue(String value) {
                    this.value = value;
                }
            }
        }
    }
}

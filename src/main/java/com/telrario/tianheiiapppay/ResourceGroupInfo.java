/*
 * Mutable holder for one resource group's name and version; an unset entry has an empty name and
 * version -1.
 */
package com.telrario.tianheiiapppay;

/**
 * 资源组版本信息（服务器版本列表中的一项）
 */
public class ResourceGroupInfo {
    private String groupName = "";
    private int groupVersion = -1;

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public int getGroupVersion() {
        return groupVersion;
    }

    public void setGroupVersion(int groupVersion) {
        this.groupVersion = groupVersion;
    }
}

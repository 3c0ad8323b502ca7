/*
 * Carries one application resource as plain mutable state: an id, a name, an AppResourceType, a
 * version number, and its payload held either as a single string or as a map of string keys to
 * string values. Nothing here checks which payload goes with which type, so both can be set, and
 * either stays null until assigned.
 */
package br.com.ralvelio.a900.vo;

import br.com.ralvelio.a900.enums.AppResourceType;

import java.util.HashMap;

public class AppResourceData {

    private String content;
    private HashMap<String, String> keyValueContent;
    private int resourceId;
    private String resourceName;
    private AppResourceType resourceType;
    private int resourceVersion;

    public String getContent() {
        return content;
    }

    public HashMap<String, String> getKeyValueContent() {
        return keyValueContent;
    }

    public int getResourceId() {
        return resourceId;
    }

    public String getResourceName() {
        return resourceName;
    }

    public AppResourceType getResourceType() {
        return resourceType;
    }

    public int getResourceVersion() {
        return resourceVersion;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Stores the caller's map itself, not a copy, so later changes to that map show through
     * getKeyValueContent.
     */
    public void setKeyValueContent(HashMap<String, String> keyValueContent) {
        this.keyValueContent = keyValueContent;
    }

    public void setResourceId(int resourceId) {
        this.resourceId = resourceId;
    }

    public void setResourceName(String resourceName) {
        this.resourceName = resourceName;
    }

    public void setResourceType(AppResourceType resourceType) {
        this.resourceType = resourceType;
    }

    public void setResourceVersion(int resourceVersion) {
        this.resourceVersion = resourceVersion;
    }
}

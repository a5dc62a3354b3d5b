/*
 * Maps each log kind to a fixed label string; FacebookLogin uses TAG's value as its Android log
 * tag.
 */
package com.rallalia.baloot.enumType;

public enum ELogType {
    TAG("<Snake Android>"),
    NORMAL_LOG("Normal->:"),
    NORMAL_LUA_LOG("Normal->:Lua->:"),
    ERROR("Error->:"),
    ERROR_LUA_LOG("Error->:Lua->:");

    private String typeValue;

    public String getTypeValue() {
        return typeValue;
    }


    ELogType(String typeValue){
        this.typeValue = typeValue;
    }
}

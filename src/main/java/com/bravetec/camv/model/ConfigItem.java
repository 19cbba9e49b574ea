package com.bravetec.camv.model;

/** An entry of the configuration screens' item lists (declared there, not yet filled). */
public class ConfigItem {
}

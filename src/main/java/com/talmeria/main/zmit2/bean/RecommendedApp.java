package com.talmeria.main.zmit2.bean;

/**
 * One recommended app of the settings screen (SettingRecommendApp); the same record as the
 * paged screen's com.talmeria.model.RecommendedApp.
 */
public class RecommendedApp extends com.talmeria.model.RecommendedApp {
}

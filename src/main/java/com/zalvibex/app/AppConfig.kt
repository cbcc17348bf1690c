package com.zalvibex.app

/** The config JSON served at `<base>/api/app/config`. */
data class AppConfig(
    val webUrl: String,
    val mirrors: List<String>?,
    val latestVersion: Long,
    val minVersion: Long,
    val apkUrl: String,
    val changelog: String
)

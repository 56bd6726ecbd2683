/*
 * Holds one shared constant, the download address, for other code to read.
 */
package com.ralvilia.app

object AppConfig {
    /** 下载地址。 */
    const val DOWNLOAD_URL = "https://downloads.example/download"
}

/*
 * Holds the API base address twice: SERVER with a trailing slash, domain without.
 */
package com.mx.lorrero.cons

object Urls {

    const val SERVER = "https://www.app-server.example/index.php/api/"
    const val domain = "https://www.app-server.example/index.php/api"
}

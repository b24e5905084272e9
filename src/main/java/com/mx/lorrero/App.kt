package com.mx.lorrero

import vc.xandroid.core.XBaseApp

/**
 * The application: XBaseApp keeps the static context that the code reads everywhere.
 */
class App : XBaseApp()

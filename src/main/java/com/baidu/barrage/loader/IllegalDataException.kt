package com.baidu.barrage.loader

/**
 * Thrown when a loader is given data it cannot read.
 */
class IllegalDataException(message: String = "illegal barrage data") : Exception(message)

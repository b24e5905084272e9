/*
 * An empty class with no fields or methods, so only its type distinguishes it.
 */
package com.mx.lorrero.entity

class EventOnAddAddress {
}

/*
 * Carries no fields or methods, so any meaning comes from the type itself.
 */
package com.mx.lorrero.entity

class EventOnCreateedOrder {
}

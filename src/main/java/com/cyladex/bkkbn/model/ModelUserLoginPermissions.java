/*
 * Marker type with no fields or methods; an instance carries no data at all.
 */
package com.cyladex.bkkbn.model;

public class ModelUserLoginPermissions {
}

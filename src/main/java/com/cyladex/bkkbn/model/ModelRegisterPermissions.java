/*
 * Marker type with no fields or methods; an instance carries no data at all.
 */
package com.cyladex.bkkbn.model;

import java.io.Serializable;

public class ModelRegisterPermissions implements Serializable {
}

/*
 * Adds no state or behaviour; it is only a distinct BaseDevice type.
 */
package com.cymevel.gmobile.model;

public class OtherInfraredBean extends BaseDevice {

}

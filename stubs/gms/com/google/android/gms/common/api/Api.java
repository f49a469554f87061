/*
 * Stand-in for Google Play services' Api (see README, stubs/gms): names an API added to a
 * GoogleApiClient. This stand-in client offers only LocationServices.API.
 */
package com.google.android.gms.common.api;

public final class Api {
}

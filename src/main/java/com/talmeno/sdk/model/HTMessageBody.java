/*
 * Common base type that every HTMessage body class extends.
 */
package com.talmeno.sdk.model;

public class HTMessageBody {
}

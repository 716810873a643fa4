package com.talmeno.lelewl.runtimepermissions;

/**
 * Permission Status Enum.
 */
enum Permissions {
    GRANTED,
    DENIED,
    NOT_FOUND
}

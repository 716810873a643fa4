// Stand-in for LiteSuits ORM's AssignType (library not served): BY_MYSELF = the app sets the key,
// AUTO_INCREMENT = SQLite numbers the row and the stand-in writes the number back into the field.
package com.litesuits.orm.db.enums;

public enum AssignType {
    BY_MYSELF, AUTO_INCREMENT
}

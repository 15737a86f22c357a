// Stand-in for the product library type com.norbevia.i18n.DateTimeFormat: a java.text.SimpleDateFormat.
package com.norbevia.i18n;

import java.text.SimpleDateFormat;

public class DateTimeFormat extends SimpleDateFormat {
}

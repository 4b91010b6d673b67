/*
 * Formats a column's long value as a date and time with milliseconds. The long is treated as epoch
 * milliseconds and converted through java.sql.Timestamp into local date-time fields in the JVM's
 * default time zone. The date and time parts are joined by a dot. Each field is zero-padded by a
 * helper for its width.
 */
package org.jetbrains.hdfsplugin.hdfs.client.analyzing.parquet

import java.sql.Timestamp
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime

import org.apache.parquet.column.impl.ColumnReaderImpl

class TimeMillisPrinter : ValuePrettyPrinter {
    override fun printCurrentValue(reader: ColumnReaderImpl): String {
        // For example, 0 at UTC gives "1970-01-01.00:00:00.000".
        val time = Timestamp(reader.long)
                .toLocalDateTime()
        return export(time, true)
    }

    private fun export(dateTime: LocalDateTime, withMilliseconds: Boolean): String {
        val date = dateTime.toLocalDate()
        return export(date) + "." + export(dateTime.toLocalTime(), withMilliseconds)
    }

    private fun export(date: LocalDate): String {
        return "${getStr4(date.year)}-${getStr2(date.monthValue)}-${getStr2(date.dayOfMonth)}"
    }

    private fun export(time: LocalTime, withMilliseconds: Boolean): String {
        return if (withMilliseconds)
            "${getStr2(time.hour)}:${getStr2(time.minute)}:${getStr2(time.second)}.${getStr3(time.nano / 1000_000)}"
        else
            "${getStr2(time.hour)}:${getStr2(time.minute)}:${getStr2(time.second)}"
    }

    /**
     * Pads to two digits, with the sign before the zeros: 7 gives "07" and -3 gives "-03". Values
     * of two or more digits print unchanged.
     */
    private fun getStr2(str2: Int) =
            if (0 <= str2 && str2 < 10) "0$str2"
            else if (-9 <= str2 && str2 < 0) "-0" + Math.abs(str2)
            else str2.toString()

    /**
     * Pads to three digits: 5 gives "005", 42 gives "042" and -7 gives "-007".
     */
    private fun getStr3(str3: Int) =
            if (0 <= str3 && str3 < 10) "00$str3"
            else if (10 <= str3 && str3 < 100) "0$str3"
            else if (-9 <= str3 && str3 < 0) "-00" + Math.abs(str3)
            else if (-99 <= str3 && str3 < -9) "-0" + Math.abs(str3)
            else str3.toString()

    /**
     * Pads to four digits: 987 gives "0987" and -45 gives "-0045". 12345 prints unchanged.
     */
    private fun getStr4(str4: Int) =
            if (0 <= str4 && str4 < 10) "000$str4"
            else if (10 <= str4 && str4 < 100) "00$str4"
            else if (100 <= str4 && str4 < 1000) "0$str4"
            else if (-9 <= str4 && str4 < 0) "-000" + Math.abs(str4)
            else if (-99 <= str4 && str4 < -9) "-00" + Math.abs(str4)
            else if (-999 <= str4 && str4 < -99) "-0" + Math.abs(str4)
            else str4.toString()

}

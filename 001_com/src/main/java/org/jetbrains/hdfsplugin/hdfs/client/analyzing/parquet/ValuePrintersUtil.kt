/*
 * Picks a value printer from a Parquet primitive type. INT96, DOUBLE, FLOAT and BOOLEAN each get
 * their own printer class. Every other type falls through to DefaultPrinter, which receives the
 * type itself.
 */
package org.jetbrains.hdfsplugin.hdfs.client.analyzing.parquet

import org.apache.parquet.schema.PrimitiveType

object ValuePrintersUtil {
    /**
     * Creates a new printer instance on every call.
     */
    fun chooseByColumnType(tpe: PrimitiveType.PrimitiveTypeName): ValuePrettyPrinter = when (tpe) {
        PrimitiveType.PrimitiveTypeName.INT96 -> Int96Printer()
        PrimitiveType.PrimitiveTypeName.DOUBLE -> DoublePrinter()
        PrimitiveType.PrimitiveTypeName.FLOAT -> FloatPrinter()
        PrimitiveType.PrimitiveTypeName.BOOLEAN -> BooleanPrinter()
        else -> DefaultPrinter(tpe)
    }
}

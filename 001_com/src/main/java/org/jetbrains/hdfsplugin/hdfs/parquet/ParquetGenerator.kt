/*
 * Writes Parquet files of random rows: randomSchema picks the column types, and generate converts
 * the schema to Avro and writes numRecords random records through an Avro Parquet writer. One
 * Random instance feeds both the schema choice and the row values.
 */
package org.jetbrains.hdfsplugin.hdfs.parquet

import java.util.Random

import org.apache.avro.generic.GenericData
import org.apache.hadoop.conf.Configuration
import org.apache.hadoop.fs.Path
import org.apache.parquet.avro.AvroParquetWriter
import org.apache.parquet.hadoop.metadata.CompressionCodecName

class ParquetGenerator(
    private val random: Random
) {
    companion object {
        val PRIMITIVE_TYPES: List<ColumnType<*>> = listOf(
            IntColumnType, LongColumnType, StringColumnType
        )
    }

    fun randomSchema(schemaName: String, from: List<ColumnType<*>>, numColumns: Int): DataFrameSchema {
        // Columns are named c1, c2 and so on, and types are drawn with replacement, so a type can
        // repeat.
        val cols = (1..numColumns).map { "c" + it to from[random.nextInt(from.size)] }
        return DataFrameSchema(schemaName, cols)
    }

    fun generate(filePath: String,
                 schema: DataFrameSchema,
                 numRecords: Long,
                 codec: CompressionCodecName = CompressionCodecName.SNAPPY,
                 enableDictionary: Boolean = false,
                 blockSize: Int = 128*1024*1024,
                 pageSize: Int = 1024*1024
    ) {
        val avroSchema = schema.avroSchema()
        val path = Path(filePath)

        // Validation is off, and blockSize and pageSize set the row group and page sizes in bytes.
        val writer = AvroParquetWriter.builder<GenericData.Record>(path)
            .withRowGroupSize(blockSize)
            .withPageSize(pageSize)
            .withSchema(avroSchema)
            .withConf(Configuration())
            .withCompressionCodec(codec)
            .withValidation(false)
            .withDictionaryEncoding(enableDictionary)
            .build()

        (1..numRecords).forEach {
            val rec = GenericData.Record(avroSchema)
            // generateRow returns values in column order, matching names, so the zip pairs each
            // value with its field.
            schema.generateRow(random).zip(schema.names).forEach { (value, name) -> rec.put(name, value) }
            writer.write(rec)
        }

        // Closing writes out the pending row group and the file footer.
        writer.close()
    }
}

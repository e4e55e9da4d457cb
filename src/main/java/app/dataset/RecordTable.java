/*
 * Holds fixed-width rows back to back in a growable byte buffer, each column described by id,
 * type, byte offset within the row and width. Column ids reach descriptors through fieldIndex,
 * which stores position plus one so that 0 marks an absent id. The packet format is an 8-byte
 * header, 7-byte column descriptors and raw rows: loadHeader reads it, writeTo produces it, and
 * loadFromBytes widens the layout when needed before merging new rows. Getters read the row
 * selected by the cursor that seekRow sets and that the load and append methods leave on the last
 * row. setInt and setString build a row one column at a time.
 */
package app.dataset;

import com.sellalia.utils.LogUtil;
import com.sellalia.utils.StringUtils2;

/**
 * Table of rows kept in one contiguous byte buffer and described by per-column
 * id/type/offset/size metadata. Packet bodies are decoded into this structure,
 * and values are read back by field id from the current row.
 */
public final class RecordTable {

    // One column definition in the flattened row buffer.
    class ColumnInfo {
        /**
         * offset is the byte position of the column inside a row and size its width; currentSize
         * is zeroed when descriptors are loaded and set to size by addField.
         */
        public int id;
        /**
         * Type codes handled by the getters: 0 byte text, 1 integer of 1, 2, 4 or 8 bytes, 3
         * two-byte characters; 2 or any other reads as 0 or empty.
         */
        public byte type;
        public short offset;
        public short size;
        public short currentSize;

        public boolean sameAs(ColumnInfo other) {
            // currentSize takes part, so a table built with addField does not match one with the
            // same columns from loadFields, and merges between them go column by column.
            return this.id == other.id && this.type == other.type && this.offset == other.offset && this.size == other.size && this.currentSize == other.currentSize;
        }
    }

    // Temporary descriptor used when merging column metadata from a newly parsed
    // table before rebuilding this table's layout.
    class ColumnDraft {
        public int id;
        public byte type;
        /**
         * Holds the widest size seen for this id while layouts are merged.
         */
        public short size;
    }

    // Growable byte buffer holding the table's rows.
    class DataBuffer {
        /**
         * data stays null until the first ensureCapacity with a positive requirement; length
         * counts the bytes in use.
         */
        byte[] data = null;
        int length = 0;
        int capacity = 0;

        public DataBuffer() {
        }

        /** Zero the used part of the buffer and mark it empty. */
        public void clear() {
            // Only the used prefix is zeroed; capacity and the array are kept for reuse.
            if (this.length > 0) {
                StringUtils2.clear(this.data, 0, this.length);
                this.length = 0;
            }

        }

        public byte[] getData() {
            return this.data;
        }

        /** Grow the buffer in 1024-byte steps so that it holds at least the required number of bytes. */
        public int ensureCapacity(int required) {
            if (required > this.capacity) {
                // Rounds up to a multiple of 1024: 1 becomes 1024, 1024 stays 1024, 1025 becomes
                // 2048.
                int newCapacity = required + 1023 >> 10 << 10;
                byte[] grown = new byte[newCapacity];
                if (this.length > 0) {
                    // Only the used bytes are carried into the new array.
                    System.arraycopy(this.data, 0, grown, 0, this.length);
                }

                this.data = grown;
                this.capacity = newCapacity;
            }

            return this.capacity;
        }

        /** Extend the used length by the given number of bytes. */
        public boolean advance(int count) {
            int newLength = count + this.length;
            // Only the length changes; the added bytes keep whatever the array already holds
            // there.
            if (this.ensureCapacity(newLength) >= newLength) {
                this.length = newLength;
                return true;
            } else {
                return false;
            }
        }

        /** Append bytes from the given array to the end of the used part. */
        public boolean append(byte[] source, int offset, int count) {
            // A zero or negative count appends nothing and reports false.
            if (count <= 0) {
                return false;
            } else {
                int newLength = this.length + count;
                if (this.ensureCapacity(newLength) >= newLength) {
                    System.arraycopy(source, offset, this.data, this.length, count);
                    this.length = newLength;
                    return true;
                } else {
                    return false;
                }
            }
        }
    }

    /** Size of one row in bytes. */
    int rowSize;
    public int recordCount;
    int fieldCount;
    /**
     * currentOffset is currentRow * rowSize; both become -1 after an out-of-range seek, which
     * makes the getters return 0 or empty.
     */
    int currentRow;
    int currentOffset;
    /**
     * Set from header bytes 2-3 and 4-5 in loadHeader; headerSize mirrors headerFlag but is not
     * cleared by reset.
     */
    int headerFlag;
    int headerExtra;
    ColumnInfo[] fields;
    /**
     * Indexed by column id, so ids must lie in 0..65534.
     */
    int[] fieldIndex;
    DataBuffer buffer;
    private int headerSize = 0;

    /** Initialize fixed-capacity column metadata and the reusable row buffer. */
    public RecordTable() {
        // All descriptor objects are created up front and reused, so loading columns does not
        // allocate them.
        this.fields = new ColumnInfo[65535];

        for(int index = 0; index < 65535; ++index) {
            this.fields[index] = new ColumnInfo();
        }

        this.fieldIndex = new int[65535];
        this.buffer = new DataBuffer();
        this.reset();
    }

    ColumnInfo fieldAt(int fieldId) {
        // fieldId is not range-checked here; values outside 0..65534 throw
        // ArrayIndexOutOfBoundsException.
        int position = this.fieldIndex[fieldId];
        return position == 0 ? null : this.fields[position - 1];
    }

    int loadRows(byte[] data, int offset, int rowCount) {
        // Copies rowSize * rowCount bytes as one block, so the source rows must use this table's
        // layout; the cursor ends on the new last row.
        this.buffer.append(data, offset, this.rowSize * rowCount);
        this.recordCount += rowCount;
        return this.seekLast();
    }

    /** Parse column descriptors (id, size, type; 7 bytes each) and lay the columns out one after another. */
    int loadFields(byte[] data, int offset, int count) {
        this.reset();
        // Counts above 65535 are cut to the descriptor capacity.
        this.fieldCount = Math.min(count, 65535);

        for(int index = 0; index < this.fieldCount; ++index) {
            ColumnInfo field = this.fields[index];
            field.id = ByteUtils.readInt(data, offset);
            offset += 4;
            // An id outside the index range resets the whole table and fails with -1, discarding
            // descriptors read so far.
            if (field.id < 0 || field.id >= this.fieldIndex.length) {
                this.reset();
                return -1;
            }
            // A repeated id points the index at its last descriptor; earlier ones stay in fields
            // but are no longer found by id.
            this.fieldIndex[field.id] = index + 1;
            field.size = ByteUtils.readShort(data, offset);
            offset += 2;
            // A negative width fails the load after resetting the table.
            if (field.size < 0 || this.rowSize > Short.MAX_VALUE) {
                this.reset();
                return -1;
            }
            field.type = ByteUtils.readByte(data, offset);
            ++offset;
            // Columns are packed in descriptor order: widths 4, 10 and 2 give offsets 0, 4 and 14
            // and a rowSize of 16.
            field.offset = (short)this.rowSize;
            this.rowSize += field.size;
            field.currentSize = 0;
        }

        return this.fieldCount;
    }

    // Compares column definitions one by one; tables with different column counts differ.
    boolean sameLayout(RecordTable other) {
        if (this.getFieldCount() != other.getFieldCount()) {
            return false;
        } else {
            for(int index = 0; index < this.getFieldCount(); ++index) {
                if (!this.fields[index].sameAs(other.fields[index])) {
                    return false;
                }
            }

            return true;
        }
    }

    public int seekRow(int row) {
        if (row >= 0 && row < this.recordCount) {
            this.currentRow = row;
            // Row 3 of 16-byte rows starts at byte 48.
            this.currentOffset = this.rowSize * this.currentRow;
            return this.currentRow;
        } else {
            // Any row of an empty table is out of range, so the cursor becomes -1.
            this.currentRow = -1;
            this.currentOffset = -1;
            return -1;
        }
    }

    public int moveFirst() {
        return this.seekRow(0);
    }

    /** Clear columns, rows and positions. */
    public void reset() {
        this.rowSize = 0;
        this.recordCount = 0;
        this.fieldCount = 0;
        this.currentRow = 0;
        this.currentOffset = 0;
        this.headerFlag = 0;
        this.headerExtra = 0;
        // Only the index is wiped; descriptor objects keep old values until overwritten, and
        // fieldCount hides them.
        StringUtils2.fill(this.fieldIndex, 0, this.fieldIndex.length);
        this.buffer.clear();
    }

    public static StringBuffer readChars(byte[] data, int offset, int byteLength) {
        // Characters take two bytes, so an odd byteLength drops its last byte; reading stops at
        // the first zero character.
        int charCount = byteLength / 2;
        StringBuffer result = new StringBuffer(charCount);

        for(int index = 0; index < charCount; ++index) {
            char value = ByteUtils.readChar(data, offset);
            if (value == 0) {
                break;
            }

            offset += 2;
            result.append(value);
        }

        return result;
    }

    public int appendRow() {
        // Adds one row's bytes to the buffer and moves the cursor onto that row.
        this.buffer.advance(this.rowSize);
        ++this.recordCount;
        return this.seekLast();
    }

    public int appendFrom(RecordTable other) {
        // Takes rows from byte 0 of the other buffer, so both tables need the same rowSize for the
        // rows to line up; mergeFrom calls this only after sameLayout matched.
        return this.loadRows(other.buffer.getData(), 0, other.getRowCount());
    }

    /** Parse an 8-byte header, the column descriptors and the rows; returns the bytes consumed or -1. */
    public int loadHeader(byte[] data, int offset, int length) {
        this.reset();
        if (length < 8) {
            return -1;
        } else {
            // Header: bytes 0-1 column count, 2-3 flag, 4-5 extra, 6-7 row count; a zero or
            // negative column count consumes the 8 bytes and leaves the table empty.
            short rowCount = ByteUtils.readShort(data, offset + 6);
            short columnCount = ByteUtils.readShort(data, offset + 0);
            if (columnCount <= 0) {
                return 8;
            } else {
                int flag = ByteUtils.readShort(data, offset + 2);
                this.headerFlag = flag;
                this.headerSize = this.headerFlag;
                this.headerExtra = ByteUtils.readShort(data, offset + 4);
                length -= 8;
                offset += 8;
                // Descriptors take 7 bytes each; a body too short for them, or a negative row
                // count, fails before any descriptor is parsed.
                if (length < columnCount * 7 || rowCount < 0) {
                    return -1;
                } else {
                    if (this.loadFields(data, offset, columnCount) < 0) {
                        return -1;
                    }
                    // With 3 columns and 2 rows of 16 bytes this consumes 8 + 21 + 32 = 61 bytes.
                    int consumed = columnCount * 7 + 8;
                    offset += columnCount * 7;
                    int rowBytes = this.rowSize * rowCount;
                    length -= columnCount * 7;
                    if (length < rowBytes) {
                        // A body too short for all rows resets the table, so no partial rows are
                        // kept.
                        this.reset();
                        return -1;
                    } else {
                        this.loadRows(data, offset, rowCount);
                        return consumed + rowBytes;
                    }
                }
            }
        }
    }

    public int getFieldCount() {
        return this.fieldCount;
    }

    /** Append all rows of another table; when the layouts differ, each row is copied column by column into the matching columns. */
    public int mergeFrom(RecordTable other) {
        // Equal layouts allow a single block copy; otherwise columns are matched by id.
        if (this.sameLayout(other)) {
            return this.appendFrom(other);
        } else {
            for(int row = 0; row < other.getRowCount(); ++row) {
                // appendRow leaves this cursor on the new row and seekRow points other at the
                // source row, so each currentOffset selects one side of the row pair.
                this.appendRow();
                other.seekRow(row);
                byte[] source = other.buffer.getData();

                for(int column = 0; column < other.getFieldCount(); ++column) {
                    ColumnInfo field = other.fields[column];
                    ColumnInfo target = this.fieldAt(field.id);
                    if (target != null) {
                        // Only ids present in both tables are copied, and only the smaller width:
                        // a wider target keeps the rest of its bytes untouched, a narrower one
                        // drops the source tail.
                        System.arraycopy(source, other.currentOffset + field.offset, this.buffer.getData(), this.currentOffset + target.offset, Math.min(field.size, target.size));
                    }
                }
            }

            return this.seekLast();
        }
    }

    public int getInt(int fieldId) {
        // The narrowing cast keeps the low 32 bits of the long value.
        return (int)this.getLong(fieldId);
    }

    public int seekLast() {
        return this.seekRow(this.recordCount - 1);
    }

    static long readLong(byte[] data, int offset, int size) {
        long value;
        // Widths other than 1, 2, 4 and 8 read as 0.
        if (size == 1) {
            value = (long)ByteUtils.readByte(data, offset);
        } else if (size == 2) {
            value = (long)ByteUtils.readShort(data, offset);
        } else if (size == 4) {
            value = (long)ByteUtils.readInt(data, offset);
        } else {
            if (size != 8) {
                return 0L;
            }

            value = ByteUtils.readLong(data, offset);
        }

        return value;
    }

    public int getRowCount() {
        return this.recordCount;
    }

    public int getHeaderSize() {
        return this.headerSize;
    }

    /** Read a column of the current row as a number. */
    public long getLong(int fieldId) {
        long value = 0L;
        ColumnInfo column = this.fieldAt(fieldId);
        if (column != null && this.currentOffset != -1) {
            int position = this.currentOffset + column.offset;
            byte[] data = this.buffer.getData();
            switch(column.type) {
                case 0:
                    // Type 0 text is cut at the length findLength reports within the column, then
                    // parsed as a decimal; empty or unparsable text gives 0.
                    int textLength = StringUtils2.findLength(data, position, column.size);
                    String text = new String(data, position, textLength);
                    if (text.length() <= 0) {
                        return 0L;
                    }

                    try {
                        return Long.parseLong(text);
                    } catch (NumberFormatException e) {
                        return 0L;
                    }
                case 1:
                    value = readLong(data, position, column.size);
                    break;
                case 2:
                default:
                    break;
                case 3:
                    // Two-byte character text, stopped at the first zero character, is parsed the
                    // same way.
                    StringBuffer chars = readChars(data, position, column.size);
                    if (chars.length() <= 0) {
                        return 0L;
                    }

                    try {
                        return Long.parseLong(chars.toString());
                    } catch (NumberFormatException e) {
                        return 0L;
                    }
            }
        }

        return value;
    }

    /** Read a column of the current row as text. */
    public String getString(int fieldId) {
        String value = "";
        ColumnInfo column = this.fieldAt(fieldId);
        if (column != null && this.currentOffset != -1) {
            int position = this.currentOffset + column.offset;
            byte[] data = this.buffer.getData();
            if (data == null) {
                return "";
            } else {
                switch(column.type) {
                    case 0:
                        int textLength = StringUtils2.findTrimmedLength(data, position, column.size);
                        LogUtil.logWarn("String--->" + new String(data, position, textLength));
                        // new String decodes with the platform default charset, the same charset
                        // getBytes uses in setString.
                        value = new String(data, position, textLength);
                        break;
                    case 1:
                        value = Long.toString(readLong(data, position, column.size));
                        break;
                    case 2:
                    default:
                        break;
                    case 3:
                        // Type 3 is read up to the first zero character or the column end.
                        value = readChars(data, position, column.size).toString();
                }

                return value;
            }
        } else {
            return "";
        }
    }

    /**
     * Parse a packet body into a new table and append its rows, rebuilding this
     * table's layout first when the column definitions differ. Returns the bytes consumed.
     */
    public int loadFromBytes(byte[] data, int offset, int length) {
        // Parsing into a scratch table leaves this table untouched if the body is rejected.
        RecordTable parsed = new RecordTable();
        int consumed = parsed.loadHeader(data, offset, length);
        if (consumed <= 0) {
            return consumed;
        } else if (this.recordCount == 0) {
            // A table with no rows takes the parsed columns and rows as they are, dropping its
            // earlier layout.
            this.copyRows(parsed, 0, -1);
            return consumed;
        } else {
            if (!this.sameLayout(parsed)) {
                // Drafts start as a copy of this table's columns in order; parsed columns with new
                // ids are appended and known ids keep the larger width.
                ColumnDraft[] drafts = new ColumnDraft[65535];

                for(int index = 0; index < 65535; ++index) {
                    drafts[index] = new ColumnDraft();
                }

                int draftCount = 0;

                for(int index = 0; index < this.getFieldCount(); ++index) {
                    ColumnInfo field = this.fields[index];
                    ColumnDraft draft = drafts[index];
                    draft.id = field.id;
                    draft.type = field.type;
                    draft.size = field.size;
                    ++draftCount;
                }

                boolean changed = false;

                for(int fieldNumber = 0; fieldNumber < parsed.getFieldCount(); ++fieldNumber) {
                    ColumnInfo field = parsed.fields[fieldNumber];
                    ColumnDraft draft = drafts[0];

                    int draftIndex;
                    for(draftIndex = 0; draftIndex < draftCount; ++draftIndex) {
                        draft = drafts[draftIndex];
                        if (draft.id == field.id) {
                            break;
                        }
                    }

                    // No draft matched, so the id is new; once 65535 drafts exist, further new ids
                    // are dropped.
                    if (draftIndex == draftCount) {
                        if (draftCount >= 65535) {
                            continue;
                        }

                        draft = drafts[draftCount];

                        draft.id = field.id;
                        draft.type = field.type;
                        draft.size = field.size;
                        ++draftCount;
                    } else {
                        if (field.size <= draft.size) {
                            // A parsed column no wider than the existing one changes nothing; the
                            // existing type is always kept, even when the parsed type differs.
                            continue;
                        }

                        draft.size = field.size;
                    }

                    changed = true;
                }

                // With existing {id 7: 4 bytes} and parsed {7: 8, 9: 2}, the rebuilt layout is {7:
                // 8, 9: 2}, rowSize 10, and current rows are copied into it by id before this
                // table takes it over.
                if (changed == true) {
                    RecordTable rebuilt = new RecordTable();
                    rebuilt.loadColumns(drafts, draftCount);
                    rebuilt.mergeFrom(this);
                    this.copyFrom(rebuilt);
                }
            }

            // If no draft changed, every parsed id already exists at equal or greater width, so
            // mergeFrom can copy by id.
            this.mergeFrom(parsed);
            return consumed;
        }
    }

    public int copyFrom(RecordTable other) {
        // copyRows resets this table first, so this replaces the contents rather than appending.
        return this.copyRows(other, 0, -1);
    }

    /** Serialize up to maxRows rows starting at startRow in the layout read by loadHeader; returns the bytes written. */
    public int writeTo(int startRow, int maxRows, byte[] target, int offset, int capacity) {
        if (this.recordCount != 0 && maxRows > 0 && this.rowSize > 0) {
            int columnBytes = this.fieldCount * 7;
            // Rows that fit after header and descriptors: capacity 100, 3 columns (21 bytes) and
            // rowSize 16 give (100 - 8 - 21) / 16 = 4 rows.
            int rowCount = Math.min(maxRows, (capacity - 8 - columnBytes) / this.rowSize);
            if (rowCount <= 0) {
                // When no row fits, only an 8-byte header goes out, its column count 0 so
                // loadHeader takes no columns.
                ByteUtils.writeShort(target, offset, (short)0);
                ByteUtils.writeShort(target, offset + 2, (short)this.recordCount);
                ByteUtils.writeShort(target, offset + 4, (short)startRow);
                ByteUtils.writeShort(target, offset + 6, (short)0);
                return 8;
            } else {
                int rowBytes = this.rowSize * rowCount;
                int written = 8 + columnBytes + rowBytes;
                ByteUtils.writeShort(target, offset, (short)this.fieldCount);
                // Bytes 2-3 and 4-5 carry the total row count and the start row, which loadHeader
                // keeps as headerFlag and headerExtra.
                ByteUtils.writeShort(target, offset + 2, (short)this.recordCount);
                ByteUtils.writeShort(target, offset + 4, (short)startRow);
                ByteUtils.writeShort(target, offset + 6, (short)rowCount);
                offset += 8;

                for(int index = 0; index < this.fieldCount; ++index) {
                    ColumnInfo field = this.fields[index];
                    ByteUtils.writeInt(target, offset, field.id);
                    offset += 4;
                    ByteUtils.writeShort(target, offset, field.size);
                    offset += 2;
                    ByteUtils.writeByte(target, offset, field.type);
                    ++offset;
                }

                // startRow is not range-checked here, so callers must keep startRow plus the
                // written rows within recordCount.
                System.arraycopy(this.buffer.getData(), startRow * this.rowSize, target, offset, rowBytes);
                return written;
            }
        } else {
            // Nothing to write: 8 zero bytes, which loadHeader reads as zero columns.
            ByteUtils.writeLong(target, offset, 0L);
            return 8;
        }
    }

    /**
     * Lays out the drafts in order like loadFields does, but from memory and without range checks
     * on ids or widths.
     */
    int loadColumns(ColumnDraft[] drafts, int count) {
        this.reset();
        this.fieldCount = Math.min(count, 65535);
        ColumnDraft firstDraft = drafts[0];

        for(int index = 0; index < this.fieldCount; ++index) {
            ColumnDraft draft = drafts[index];
            ColumnInfo field = this.fields[index];
            field.id = draft.id;
            this.fieldIndex[field.id] = index + 1;
            field.type = draft.type;
            field.offset = (short)this.rowSize;
            field.size = draft.size;
            this.rowSize += field.size;
            field.currentSize = 0;
        }

        return this.fieldCount;
    }

    /** Add a column at the end of the row layout and widen the row buffer for it. */
    public boolean addField(int fieldId, byte type, int size) {
        if (this.fieldCount >= 65535) {
            return false;
        } else {
            // fieldId must be in 0..65534; a repeated id points the index at this newest column.
            this.fieldIndex[fieldId] = this.fieldCount + 1;
            ColumnInfo field = this.fields[this.fieldCount];
            field.id = fieldId;
            field.type = type;
            field.offset = (short)this.rowSize;
            field.size = (short)size;
            field.currentSize = field.size;
            this.rowSize += size;
            ++this.fieldCount;
            // A table with no rows gets its first row; with one row, adding size bytes makes the
            // buffer one row of the new width, and the cursor returns to row 0.
            if (this.recordCount == 0) {
                this.appendRow();
            } else {
                this.buffer.advance(size);
                this.seekRow(0);
            }

            return true;
        }
    }

    /** Add a 4-byte integer column and write the value into the current row. */
    public void setInt(int fieldId, int value) {
        if (this.addField(fieldId, (byte)1, 4)) {
            // The new column is the last descriptor, so its offset inside the current row is where
            // the value goes.
            ByteUtils.writeInt(this.buffer.getData(), this.currentOffset + this.fields[this.fieldCount - 1].offset, value);
        }

    }

    /** Add a byte-string column and write the value into the current row. */
    public void setString(int fieldId, String value) {
        if (value == null) {
            value = new String();
        }

        // getBytes uses the platform default charset; the column width equals the encoded length,
        // so an empty string makes a zero-width column.
        byte[] bytes = value.getBytes();
        int length = bytes.length;
        if (this.addField(fieldId, (byte)0, length)) {
            ByteUtils.copyBytes(this.buffer.getData(), this.currentOffset + this.fields[this.fieldCount - 1].offset, bytes, 0, length);
        }

    }

    public int copyRows(RecordTable source, int startRow, int maxRows) {
        // Replaces this table entirely: layout and header values come from source, then a range of
        // its rows.
        this.reset();
        this.rowSize = source.rowSize;
        this.headerFlag = source.headerFlag;
        this.headerExtra = source.headerExtra;
        this.fieldCount = source.fieldCount;
        // Copies references to the source's ColumnInfo objects, so both tables share those
        // descriptors afterwards.
        System.arraycopy(source.fields, 0, this.fields, 0, source.fieldCount);
        System.arraycopy(source.fieldIndex, 0, this.fieldIndex, 0, this.fieldIndex.length);
        int firstRow;
        // A negative start counts from row 0, and maxRows of -1 means every row from the start.
        if (startRow < 0) {
            firstRow = 0;
        } else {
            firstRow = startRow;
        }

        int available = source.recordCount;
        // A start at or past the end keeps the layout with no rows.
        if (firstRow >= available) {
            return this.recordCount;
        } else {
            available -= firstRow;
            int count;
            if (maxRows == -1) {
                count = available;
            } else {
                count = maxRows;
            }

            // A source of 10 rows with startRow 8 and maxRows 5 yields 2 rows.
            count = Math.min(count, available);
            if (count > 0) {
                source.seekRow(firstRow);
                if (source.currentOffset != -1) {
                    this.loadRows(source.buffer.getData(), source.currentOffset, count);
                }
            }

            return this.getRowCount();
        }
    }
}

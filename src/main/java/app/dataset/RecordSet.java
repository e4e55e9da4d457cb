/*
 * Stores a table of fixed-width rows, each row being the column fields laid back to back, and
 * converts it to and from a byte packet. The packet holds a 7-byte header, one 4-byte entry per
 * column (id, length, type) and then the raw row bytes. The column layout lives in m_Columns, with
 * m_ColumnIndexMap translating a column id to its position. All rows share one growable buffer,
 * and a row starts at its index times m_dataSize. A cursor (m_currRow, m_rowOffset) selects the
 * row that the getters read and the setters write. mergeFromBytes parses a packet into a temporary
 * set, widens this set's layout when the packet adds or widens a column, and then appends the
 * packet's rows.
 */
package app.dataset;

import com.sellalia.utils.StringUtils2;

/**
 * 컬럼 정보와 고정 길이 row 데이터를 보관하는 레코드 집합. 바이트 패킷으로 읽고 쓸 수 있다.
 */
public final class RecordSet {
    /**
     * Header values taken by parseHeader and carried over by copyRange; serializeRows does not
     * write them.
     */
    private int version;
    private int flags;

    /**
     * Field initializers have already created the m_Columns array, so the body only fills its 256
     * slots; reset comes last because it clears the index map and buffer created just before.
     */
    public RecordSet() {
        for (int i = 0; i < 256; i++) {
            m_Columns[i] = new ColumnInfo();
        }
        m_ColumnIndexMap = new byte[256];
        m_Buffer = new GrowableBuffer();
        reset();
    }

    /**
     * Layout of one column: offset is the field's byte position inside a row and length is its
     * width; matches compares every field, so two columns match only when id, type, position and
     * widths all agree.
     */
    private class ColumnInfo {
        public byte columnId;
        public short offset;
        public short length;
        public byte dataType;
        public short usedLength;
        public boolean matches(ColumnInfo other)
        {
            return columnId == other.columnId && dataType == other.dataType && offset == other.offset
                    && length == other.length && usedLength == other.usedLength;
        }
    };

    ;

    /**
     * One column of a layout under construction in mergeFromBytes; loadColumns turns a list of
     * these into ColumnInfo entries with offsets assigned in order.
     */
    private class ColumnSpec {
        public byte columnId;
        public byte dataType;
        public short maxLength;
    };

    /**
     * Byte array that grows in 1024-byte steps; size counts the bytes in use and capacity the
     * array length.
     */
    private class GrowableBuffer {
        byte data[] = null;
        int size = 0;
        int capacity = 0;

        /**
         * Hands the used bytes to StringUtils2.clear before setting size to 0; the array and
         * capacity are kept for reuse.
         */
        public void clear() {
            if (size > 0) {
                StringUtils2.clear(data, 0, size);
                size = 0;
            }
        }

        public byte[] getData() {
            return data;
        }

        /**
         * Rounds the request up to a multiple of 1024 and copies the used bytes across, e.g. 1500
         * becomes (1500 + 1023) >> 10 << 10 = 2048; a request within capacity changes nothing.
         */
        public int ensureCapacity(int cb) {
            if (cb > capacity) {
                cb = (cb + 1023) >> 10 << 10;
                byte newBuffer[] = new byte[cb];
                if (size > 0) {
                    System.arraycopy(data, 0, newBuffer, 0, size);
                }
                data = newBuffer;
                capacity = cb;
            }
            return capacity;
        }

        /**
         * Grows the used size by cbExtend without writing the new bytes; addRow and addColumn use
         * it to make room for fields written afterwards.
         */
        public boolean extend(int cbExtend) {
            int cb = size;
            cb += cbExtend;
            if (ensureCapacity(cb) >= cb) {
                size = cb;
                return true;
            }
            return false;
        }

        /**
         * Copies cb bytes from newData after the used bytes; a zero or negative cb adds nothing
         * and returns false.
         */
        public boolean append(byte newData[], int offset, int cb) {
            if (cb <= 0) {
                return false;
            }
            int newSize = size;
            newSize += cb;
            if (ensureCapacity(newSize) >= newSize) {
                System.arraycopy(newData, offset, data, size, cb);
                size = newSize;
                return true;
            }
            return false;
        }
    };

    /**
     * Reads up to cb / 2 two-byte chars and stops at the first zero char, so a 6-byte field
     * holding two chars and a zero yields two chars; an odd last byte is ignored.
     */
    public static StringBuffer decodeChars(byte buf[], int offset, int cb) {
        StringBuffer sb = new StringBuffer(cb / 2);
        int count = cb / 2;
        for (int i = 0; i < count; i++) {
            char c = ByteUtils.readChar(buf, offset);
            if (c == 0) {
                break;
            }
            offset += 2;
            sb.append(c);
        }
        return sb;
    }

    /**
     * Appends every row of rs and returns the new last row index. With an identical layout the
     * bytes are copied in one block. Otherwise each source column is placed by id into a fresh
     * row, copying the shorter of the two widths, and source columns absent here are dropped. It
     * moves the cursor of rs.
     */
    private int appendDataSet(RecordSet rs) {
        boolean isLayoutCompat = hasSameLayout(rs);
        if (isLayoutCompat) {
            return copyRowsFast(rs);
        } else {
            for (int i = 0; i < rs.getRowCount(); i++) {
                addRow();
                rs.moveTo(i);
                byte pd[] = rs.m_Buffer.getData();
                for (int k = 0; k < rs.getColumnCount(); k++) {
                    ColumnInfo colInfo = rs.m_Columns[k];
                    // Looks up by column id, not position, because the two layouts may order their
                    // columns differently.
                    ColumnInfo dstInfo = columnAt(colInfo.columnId & 0xFF);
                    if (dstInfo == null) {
                        continue;
                    }
                    System.arraycopy(pd, rs.m_rowOffset + colInfo.offset, m_Buffer.getData(),
                            m_rowOffset + dstInfo.offset, Math.min(colInfo.length, dstInfo.length));
                }
            }
            return moveToLast();
        }
    }

    /**
     * Valid only when both layouts match, since the rows are copied byte for byte.
     */
    private int copyRowsFast(RecordSet rs) {
        return appendRawRows(rs.m_Buffer.getData(), 0, rs.getRowCount());
    }

    // 컬럼 수가 다르면 컬럼을 비교하지 않고 false를 리턴
    private boolean hasSameLayout(RecordSet rs) {
        boolean isLayoutCompat = false;

        if (getColumnCount() == rs.getColumnCount()) {
            for (int i = 0; i < getColumnCount(); i++) {
                isLayoutCompat = m_Columns[i].matches(rs.m_Columns[i]);
                if (!isLayoutCompat) {
                    return isLayoutCompat;
                }
            }
            isLayoutCompat = true;
        }
        return isLayoutCompat;
    }

    /**
     * Takes a column id 0..255; the map stores position plus one, so id 7 at position 2 has map
     * entry 3 and gives m_Columns[2], while entry 0 means the column is absent.
     */
    private ColumnInfo columnAt(int index) {
        if (index < 0 || index > 255) {
            return null;
        }
        int offset = m_ColumnIndexMap[index] & 0xFF;
        if (offset == 0) {
            return null;
        }
        return m_Columns[offset - 1];
    }

    /**
     * Returns the bytes consumed from pbytData, or the non-positive result of parseHeader when the
     * packet is rejected. When the layouts differ, a union layout is built: this set's columns
     * first in their order, then ids new to it, with each shared column widened to the larger
     * length. For example, A(4), B(10) merged with B(20), C(2) gives A(4), B(20), C(2).
     */
    public int mergeFromBytes(byte[] pbytData, int offset, int cbData) {
        RecordSet main = null;
        RecordSet sub = null;
        ColumnSpec newColSpecs[] = null;
        int cbParsedOffset;

        sub = new RecordSet();
        cbParsedOffset = sub.parseHeader(pbytData, offset, cbData);
        if (cbParsedOffset <= 0) {
            return cbParsedOffset;
        }
        // With no rows here, the current layout is discarded in favour of the packet's.
        if (rowCount == 0) {
            copyRange(sub, 0, -1); // claim the whole data
            return cbParsedOffset;
        }

        if (!hasSameLayout(sub))  // 컬럼 구성이 다른가?
        {
            newColSpecs = new ColumnSpec[256];
            for (int i = 0; i < 256; i++) {
                newColSpecs[i] = new ColumnSpec();
            }
            int newColCount = 0;
            for (int k = 0; k < getColumnCount(); k++) {
                ColumnInfo colInfo = m_Columns[k];
                ColumnSpec cs = newColSpecs[k];
                cs.columnId = colInfo.columnId;
                cs.dataType = colInfo.dataType;
                cs.maxLength = colInfo.length;
                newColCount++;
            }

            boolean isMainInfoChanged = false;
            for (int k = 0; k < sub.getColumnCount(); k++) {
                int i = 0;
                ColumnInfo colInfo = sub.m_Columns[k];
                ColumnSpec cs = newColSpecs[0];

                for (i = 0; i < newColCount; i++) {
                    cs = newColSpecs[i];
                    if (cs.columnId == colInfo.columnId) {
                        break;
                    }
                }
                if (i == newColCount) // 기존에 없는 새 컬럼
                {
                    // Once 256 columns are reached, further new ids are skipped, and appendDataSet
                    // later drops their data.
                    if (newColCount >= 256) {
                        continue;
                    }
                    cs = newColSpecs[newColCount];
                    cs.columnId = colInfo.columnId;
                    cs.dataType = colInfo.dataType;
                    cs.maxLength = colInfo.length;
                    newColCount++;
                } else // 기존에 있는 컬럼
                {
                    // A narrower or equal length keeps the existing field, and continue leaves the
                    // layout marked unchanged.
                    if ((int) colInfo.length > (int) cs.maxLength) {
                        cs.maxLength = colInfo.length;
                    } // Length 늘이기
                    else {
                        continue;
                    }
                }
                isMainInfoChanged = true;
            }
            // Only when a column was added or widened are the current rows rebuilt in the new
            // layout and copied back; otherwise the packet's rows are fitted by id into the
            // existing layout.
            if (isMainInfoChanged == true) {
                main = new RecordSet();
                main.loadColumns(newColSpecs, newColCount);
                // copy rows
                main.appendDataSet(this);
                copyFrom(main);
            }
        }
        // parseHeader has already loaded the packet's rows into sub, so this appends all of them.
        appendDataSet(sub);
        return cbParsedOffset;
    }

    /**
     * Clears layout, rows and cursor but keeps the allocated ColumnInfo objects and buffer array
     * for reuse.
     */
    public void reset() {
        m_dataSize = 0;
        rowCount = 0;
        columnCount = 0;
        m_currRow = 0;
        m_rowOffset = 0;
        version = 0;
        flags = 0;
        StringUtils2.clear(m_ColumnIndexMap, 0, m_ColumnIndexMap.length);
        m_Buffer.clear();
    }

    /**
     * Reads nCol 4-byte entries (id byte, length short, type byte) and assigns offsets
     * cumulatively: lengths 4 and 10 give offsets 0 and 4 and a row width of 14. It starts with
     * reset, so any rows are lost, and the caller must have checked that the entries fit in pData.
     */
    int parseColumns(byte[] pData, int dataPtr, int nCol) {
        int cbParsedOffset = dataPtr;

        reset();
        columnCount = Math.min(nCol, 256);
        for (int i = 0; i < columnCount; i++) {
            ColumnInfo colInfo = m_Columns[i];
            colInfo.columnId = ByteUtils.readByte(pData, cbParsedOffset++);
            m_ColumnIndexMap[colInfo.columnId & 0xFF] = (byte) (i + 1);
            colInfo.length = ByteUtils.readShort(pData, cbParsedOffset);
            cbParsedOffset = cbParsedOffset + 2;
            colInfo.dataType = ByteUtils.readByte(pData, cbParsedOffset++);
            colInfo.offset = (short) m_dataSize;
            m_dataSize += colInfo.length;
            colInfo.usedLength = 0;
        }
        return columnCount;
    }

    /**
     * Grows the buffer by one row width and moves the cursor to the new row.
     */
    private int addRow() {
        m_Buffer.extend(m_dataSize);
        rowCount = rowCount + 1;
        return moveToLast();
    }

    /**
     * Returns the bytes consumed, 7 + 4 * cols + rows * row width, or -1 when the data is too
     * short or the layout is invalid. A column count of 0 or less counts as an empty 7-byte
     * packet. For example, two columns of 4 and 10 bytes with 3 rows consume 7 + 8 + 42 = 57
     * bytes.
     */
    public int parseHeader(byte[] pbytData, int offset, int dataLen) {
        int rows, cols;
        int pos, packetSize;
        int cbData = dataLen;
        reset();
        if (dataLen < 7) {
            return -1;
        }
        // The row count comes from bytes 5-6 and the column count from byte 0, where serializeRows
        // writes the packet's row count and column count.
        rows = ByteUtils.readShort(pbytData, offset + 5);
        cols = ByteUtils.readByte(pbytData, offset + 0);
        if (cols <= 0) {
            return SIZE_OF_EMPTY_PACKET;
        }
        version = ByteUtils.readByte(pbytData, offset + 1);
        flags = ByteUtils.readByte(pbytData, offset + 3);
        cbData -= SIZE_OF_HEADER;
        pos = offset + SIZE_OF_HEADER;
        packetSize = SIZE_OF_COL_INFO * cols; // 컬럼 정보 사이즈 계산
        if (cbData < packetSize) {
            return -1;
        }
        // Column 정보 parse
        parseColumns(pbytData, pos, cols);
        if (rows < 0 || !hasValidColumnLayout()) {
            reset();
            return -1;
        }
        pos += packetSize;
        // Multiplies in long so that a large width times row count cannot wrap before the length
        // check.
        long rowBytes = (long) m_dataSize * rows; // row 데이터 사이즈 계산
        if (cbData - SIZE_OF_COL_INFO * cols < rowBytes) {
            reset();
            return -1;
        }
        packetSize = (int) rowBytes;

        // Row 정보 parse
        appendRawRows(pbytData, pos, rows);
        packetSize = SIZE_OF_HEADER + SIZE_OF_COL_INFO * cols + packetSize;
        return packetSize;
    }

    /**
     * Offsets are stored as short, so a negative length or a column starting beyond
     * Short.MAX_VALUE rejects the packet.
     */
    private boolean hasValidColumnLayout() {
        int start = 0;
        for (int i = 0; i < columnCount; i++) {
            ColumnInfo colInfo = m_Columns[i];
            if (colInfo.length < 0 || start > Short.MAX_VALUE) {
                return false;
            }
            start += colInfo.length;
        }
        return true;
    }

    /**
     * Assigns offsets the same way as parseColumns but takes its values from ColumnSpec; used to
     * build the merged layout.
     */
    int loadColumns(ColumnSpec newColSpecs[], int newColCount) {
        reset();
        columnCount = Math.min(newColCount, 256);
        for (int i = 0; i < columnCount; i++) {
            ColumnSpec cs = newColSpecs[i];
            ColumnInfo colInfo = m_Columns[i];
            colInfo.columnId = cs.columnId;
            m_ColumnIndexMap[colInfo.columnId & 0xFF] = (byte) (i + 1);
            colInfo.dataType = cs.dataType;
            colInfo.offset = (short) m_dataSize;
            colInfo.length = cs.maxLength;
            m_dataSize += colInfo.length;
            colInfo.usedLength = 0;
        }
        return columnCount;
    }

    public int getColumnCount() {
        return columnCount;
    }

    /**
     * Returns -1 for an index outside the columns; the byte id is sign-extended, so ids above 127
     * come back negative.
     */
    public int getColumnId(int colIndex) {
        if (colIndex < 0 || colIndex >= columnCount) {
            return -1;
        }
        return m_Columns[colIndex].columnId;
    }

    // 컬럼을 추가: 컬럼 수가 최대(256)에 도달했으면 false를 리턴
    boolean addColumn(int columnId, byte dataType, int maxLength) {
        // Appends a column and makes room for it in row 0. With no rows it creates the first row;
        // otherwise it extends the buffer tail by maxLength and moves the cursor to row 0.
        // columnId must be 0..255 to index the map, and a repeated id adds another column, with
        // the map then pointing to the newest one.
        if (columnCount < 256) {
            m_ColumnIndexMap[columnId] = (byte) (columnCount + 1);
            ColumnInfo colInfo = m_Columns[columnCount];
            colInfo.columnId = (byte) columnId;
            colInfo.dataType = dataType;
            colInfo.offset = (short) m_dataSize;
            colInfo.length = (short) maxLength;
            colInfo.usedLength = colInfo.length;
            m_dataSize += maxLength;
            columnCount++;
            if (rowCount == 0) {
                addRow();
            } else {
                m_Buffer.extend(maxLength);
                moveTo(0);
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * The setters build a record one column at a time: each adds a column and writes into its
     * field, which is always the last column, in the current row.
     */
    public void setInt(int columnId, int data) {
        if (addColumn(columnId, (byte) 1, 4)) {
            byte[] pBuffer = m_Buffer.getData();
            int offset = m_rowOffset + m_Columns[columnCount - 1].offset;
            ByteUtils.writeInt(pBuffer, offset, data);
        }
    }

    public void setBytes(int columnId, byte data[]) {
        int cbSize = data.length;
        if (addColumn(columnId, (byte) 0, cbSize)) {
            byte[] pBuffer = m_Buffer.getData();
            int offset = m_rowOffset + m_Columns[columnCount - 1].offset;
            ByteUtils.writeBytes(pBuffer, offset, data, 0, cbSize);
        }
    }

    /**
     * Null is stored as an empty, zero-width column; the bytes come from the platform default
     * charset, and the column width is exactly their count.
     */
    public void setString(int columnId, String data) {
        int cbSize;

        if (data == null) {
            data = new String();
        }
        byte[] sz = data.getBytes();
        cbSize = sz.length;

        if (addColumn(columnId, (byte) 0, cbSize)) {
            byte[] pBuffer = m_Buffer.getData();
            int offset = m_rowOffset + m_Columns[columnCount - 1].offset;
            ByteUtils.writeBytes(pBuffer, offset, sz, 0, cbSize);
        }
    }

    private int m_rowOffset;            // 현재 레코드의 데이터 시작위치

    private int rowCount;        // 로우수
    private int columnCount;            // 총 컬럼수
    private int m_currRow;                //현재 Row

    /**
     * An empty packet is just the header, hence the same size as SIZE_OF_HEADER.
     */
    static final int SIZE_OF_EMPTY_PACKET = 7;
    static final int SIZE_OF_HEADER = 7;
    static final int SIZE_OF_COL_INFO = 4;

    /**
     * Fixed 256 slots; only the first columnCount are in use.
     */
    private ColumnInfo m_Columns[] = new ColumnInfo[256];
    private byte m_ColumnIndexMap[];     // 컬럼 ID별 컬럼 위치 + 1 (0이면 없음)
    private int m_dataSize;        // 전체 데이터 사이즈 (전체 컬럼의 필드 크기의 합)
    private GrowableBuffer m_Buffer;    // row 데이터를 담는 자동 확장 buffer

    public int getRowCount() {
        return rowCount;
    }


    public int moveToFirst() {
        return moveTo(0);
    }

    /**
     * An out-of-range row sets the row index to -1 and the offset to 0; returns the new row index.
     */
    public int moveTo(int rowPos) {
        if (rowPos >= 0 && rowPos < rowCount) {
            m_currRow = rowPos;
            m_rowOffset = (m_currRow) * m_dataSize;
        } else {
            m_currRow = -1;
            m_rowOffset = 0;
        }
        return m_currRow;
    }

    /**
     * Only widths 1, 2, 4 and 8 are read; any other width yields 0.
     */
    static long readNumber(byte[] pData, int offset, int nSize) {
        long result = 0;
        switch (nSize) {
            case 1:
                result = ByteUtils.readByte(pData, offset);
                break;
            case 2:
                result = ByteUtils.readShort(pData, offset);
                break;
            case 4:
                result = ByteUtils.readInt(pData, offset);
                break;
            case 8:
                result = ByteUtils.readLong(pData, offset);
                break;
            default:
                result = 0;
                break;
        }
        return result;
    }

    /**
     * Copies rowCount rows of this set's width from pData, so the source rows must use the same
     * layout.
     */
    private int appendRawRows(byte[] pData, int offset, int rowCount) {
        int cbSize = m_dataSize * rowCount;
        m_Buffer.append(pData, offset, cbSize);
        this.rowCount += rowCount;
        return moveToLast();
    }

    public int writeTo(byte[] pBuffer, int offset, int maxBufferLength) {
        return serializeRows(0, rowCount, pBuffer, offset, maxBufferLength);
    }

    /**
     * On an empty set this moves to -1, leaving no current row.
     */
    public int moveToLast() {
        return moveTo(rowCount - 1);
    }

    /**
     * Type 0 is read as bytes up to the length StringUtils2.stringLength gives, type 3 as two-byte
     * chars and type 1 as a number turned into text; a missing column or any other type yields "".
     */
    public String getString(int columnId) {
        String szValue = "";
        byte[] pBuffer = null;
        int offset = 0;
        ColumnInfo col = columnAt(columnId);
        if (col == null) {
            return szValue;
        }
        if (m_rowOffset == -1) {
            return szValue;
        }
        offset = m_rowOffset + col.offset;
        pBuffer = m_Buffer.getData();
        if (pBuffer == null) {
            return szValue;
        }
        switch (col.dataType) {
            case 0: // 바이트 문자열
                String sz;
                sz = new String(pBuffer, offset, StringUtils2.stringLength(pBuffer, offset, col.length));
                szValue = sz;
                break;
            case 3: // 2바이트 문자열
                StringBuffer sb = decodeChars(pBuffer, offset, col.length);
                szValue = sb.toString();
                break;
            case 1: // 숫자
                szValue = Long.toString(readNumber(pBuffer, offset, col.length));
                break;
        } // end switch
        return szValue;
    }

    /**
     * Casts the long, so only its low 32 bits are kept.
     */
    public int getInt(int columnId) {
        return (int) getLong(columnId);
    }

    /**
     * Number columns are read directly, while both string types are parsed as decimal text. Empty
     * or non-numeric text gives 0, as do a missing column and an empty set.
     */
    public long getLong(int columnId) {
        long lValue = 0;
        byte[] pBuffer = null;
        int offset = 0;
        ColumnInfo col = columnAt(columnId);
        if (col == null) {
            return lValue;
        }
        if (m_rowOffset == -1 || rowCount == 0) {
            return lValue;
        }
        offset = m_rowOffset + col.offset;
        pBuffer = m_Buffer.getData();
        switch (col.dataType) {
            case 1: // 숫자
                lValue = readNumber(pBuffer, offset, col.length);
                break;
            case 3: // 2바이트 문자열
                StringBuffer sb;
                sb = decodeChars(pBuffer, offset, col.length);
                if (sb.length() > 0) {
                    lValue = parseNumber(sb.toString());
                } else {
                    lValue = 0;
                }
                break;
            case 0: // 바이트 문자열
                int ntoRead = StringUtils2.numberTextLength(pBuffer, offset, col.length);
                String str = new String(pBuffer, offset, ntoRead);
                if (str.length() > 0) {
                    lValue = parseNumber(str);
                } else {
                    lValue = 0;
                }
                break;
        } // end switch
        return lValue;
    }

    // 숫자가 아닌 문자열은 0
    private static long parseNumber(String text) {
        try {
            return Long.parseLong(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }


    /**
     * Stores each char as two bytes in a type 3 column of length * 2 bytes, which decodeChars
     * reads back; data must not be null.
     */
    public void setUnicodeString(int columnId, String data) {
        int length = data.length();
        if (addColumn(columnId, (byte) 3, length * 2)) {
            byte[] pBuffer = m_Buffer.getData();
            int offset = m_rowOffset + m_Columns[columnCount - 1].offset;
            int ch;
            for (int i = 0; i < length; i++) {
                ch = data.charAt(i);
                ByteUtils.writeChar(pBuffer, offset, (char) ch);
                offset += 2;
            }
        }
    }


    /**
     * 전송용 패킷 생성<br>
     * 헤더(7바이트: 컬럼수, 총 라인수, 시작 라인, 라인수), 컬럼정보(컬럼 ID, 길이, 타입), row 데이터 순으로 기록한다.<br>
     * Returns: 기록한 바이트 수
     */
    public int serializeRows(int startRow, int rowsRequested, byte[] pBuffer, int offset, int maxBufferLength) {
        // The rows sent are capped by what fits after the header and column entries: a 100-byte
        // buffer, 2 columns and a 10-byte row allow (100 - 7 - 8) / 10 = 8 rows. An empty set or
        // request zeroes the header area and returns 7, and when no row fits, a header with column
        // count 0 and packet rows 0 is written. startRow plus the rows sent must stay within the
        // rows held.
        int p = offset;
        if (rowCount == 0 || rowsRequested <= 0 || m_dataSize <= 0) {
            ByteUtils.writeLong(pBuffer, p, 0L);
            return SIZE_OF_EMPTY_PACKET; // 유효한 데이터가 생성되지 않음(에러 아님)
        }

        int packetRows = Math.min(rowsRequested, (maxBufferLength - SIZE_OF_HEADER - SIZE_OF_COL_INFO * columnCount) / m_dataSize);
        if (packetRows <= 0) { // 출력버퍼부족
            ByteUtils.writeByte(pBuffer, p, (byte) 0);
            ByteUtils.writeShort(pBuffer, p + 1, (short) rowCount);
            ByteUtils.writeShort(pBuffer, p + 3, (short) startRow);
            ByteUtils.writeShort(pBuffer, p + 5, (short) 0);
            return SIZE_OF_HEADER;
        }
        int dataSize = packetRows * m_dataSize;
        int packetSize = SIZE_OF_HEADER + SIZE_OF_COL_INFO * columnCount + dataSize;

        // 헤더부분과 컬럼정보 부분 세팅
        ByteUtils.writeByte(pBuffer, p, (byte) columnCount);
        ByteUtils.writeShort(pBuffer, p + 1, (short) rowCount);
        ByteUtils.writeShort(pBuffer, p + 3, (short) startRow);
        ByteUtils.writeShort(pBuffer, p + 5, (short) packetRows);
        p += SIZE_OF_HEADER;
        for (int i = 0; i < columnCount; i++) // 컬럼정보 전송
        {
            ColumnInfo col = m_Columns[i];
            ByteUtils.writeByte(pBuffer, p++, col.columnId);
            ByteUtils.writeShort(pBuffer, p, col.length);
            p += 2;
            ByteUtils.writeByte(pBuffer, p, col.dataType);
            p++;
        }
        // Rows are contiguous, so the requested rows form one block starting at startRow times the
        // row width.
        int srcPos = startRow * m_dataSize;
        System.arraycopy(m_Buffer.getData(), srcPos, pBuffer, p, dataSize);
        return packetSize;
    }

    /***************************************************************************
     * @return "복사 후 라인수"
     */
    public int copyFrom(RecordSet rs) {
        // Replaces this set with the whole layout and all rows of rs.
        return copyRange(rs, 0, -1);
    }

    /***************************************************************************
     * @return "복사 후 라인수"
     */
    public int copyRange(RecordSet rs, int currRow, int rows) {
        // Copies the layout of rs and then its rows from currRow on. A rows value of -1 means all
        // remaining rows, and any other count is capped: with 10 rows and currRow 3, both -1 and
        // 20 copy 7 rows. The ColumnInfo references are copied, so both sets then share those
        // objects. A currRow past the end leaves the layout with no rows, and the cursor of rs is
        // moved.
        reset();
        m_dataSize = rs.m_dataSize;
        version = rs.version;
        flags = rs.flags;

        columnCount = rs.columnCount;
        System.arraycopy(rs.m_Columns, 0, m_Columns, 0, rs.columnCount);
        System.arraycopy(rs.m_ColumnIndexMap, 0, m_ColumnIndexMap, 0, rs.m_ColumnIndexMap.length);

        if (currRow < 0) {
            currRow = 0;
        }
        if (currRow >= rs.rowCount) {
            return rowCount;
        }
        int availRows = rs.rowCount - currRow;
        int rowsToCopy = Math.min(rows == -1 ? availRows : rows, availRows);
        if (rowsToCopy > 0) {
            rs.moveTo(currRow);
            if (rs.m_rowOffset != -1) {
                appendRawRows(rs.m_Buffer.getData(), rs.m_rowOffset, rowsToCopy);
            }
        }
        return getRowCount();
    }
}

/*
 * Supplies fixed integer lookup tables and the parsed contents of one configuration section. The
 * static switch methods turn an integer type into a pair of codes, a single code or a code string,
 * and each gives zeros (or an empty string) for types it does not list. loadHqConfig reads the
 * "hq_<type>" section of the ConfigParser returned by QlMobileApp.getStockHqCfg and refills the
 * public static arrays, lists and map, which other code reads directly. Call it before reading
 * those fields and again when the type changes. Each call clears the map and lists and resets the
 * name and sort arrays before refilling them.
 */
package com.sellalia.stockmarket;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.utils.ConfigParser;
import com.sellalia.utils.LogUtil;
import com.sellalia.utils.StringUtils2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class StockMarketTool {
	public static final String TAG = "e";

	/**
	 * Field id lists parsed from the comma-separated "field_push" and "field_fix" keys, one byte
	 * per entry.
	 */
	public static byte[] pushFields = null;
	public static byte[] fixFields = null;
	/**
	 * Parallel with marketNames, both sized by the "dn" count: slot i describes entry "d<i+1>",
	 * and slots after the first empty entry stay 0 or null.
	 */
	public static int[] marketCodes = null;
	public static CharSequence[] marketNames = null;
	/**
	 * Also parallel, filled from the same "d<n>" entries; sortNameMap below keys each name by its
	 * sort code.
	 */
	public static CharSequence[] sortNames = null;
	public static int[] sortCodes = null;
	
	public static Map<Integer, String> sortNameMap = new HashMap<Integer, String>();
	
	/**
	 * allCodes holds every code of every group in read order; groupCodes holds one list per entry
	 * read, so groupCodes.size() can be smaller than marketNames.length when reading stops early.
	 */
	public static ArrayList<Integer> allCodes = new ArrayList<Integer>();
	public static ArrayList<ArrayList<Integer>> groupCodes = new ArrayList<ArrayList<Integer>>();
	
	/**
	 * Only types 19 and 20, the two that getSortMarketType maps to the same pair { 3, 0 }, get a
	 * code here; any other type returns an empty string.
	 */
	public static String getMarketCode(int marketType)
	{
		String market = new String();
		switch(marketType)
		{
		case 19:
			market = "505001";
			break;
		case 20:
			market = "505003";
			break;
		}
		return market;
	}
	
	// returns { sort market, stock type }
	public static int[] getSortMarketType(int type) {
		QlMobileApp.getInstance();
		
		// The order here is sort market first, the reverse of getSpecialSortInfo and
		// getBoardSortInfo. Unlisted types leave both at 0, so type 24 gives { 0, 0 } while type
		// 22 gives { 1, 18 }.
		int mSortMarket = 0;
		int mStockType = 0;
		switch (type) {
		case 0:
			mSortMarket = 100;
			mStockType = 1;
			break;
		case 1:
			mSortMarket = 100;
			mStockType = 2;
			break;
		case 2:
			mSortMarket = 100;
			mStockType = 3;
			break;
		case 3:
			mSortMarket = 1;
			mStockType = 2;
			break;
		case 4:
			mSortMarket = 1;
			mStockType = 3;
			break;
		case 5:
			mSortMarket = 1;
			mStockType = 5;
			break;
		case 6:
			mSortMarket = 1;
			mStockType = 6;
			break;
		case 7:
			mSortMarket = 2;
			mStockType = 2;
			break;
		case 8:
			mSortMarket = 2;
			mStockType = 3;
			break;
		case 9:
			mSortMarket = 2;
			mStockType = 5;
			break;
		case 10:
			mSortMarket = 2;
			mStockType = 6;
			break;
		case 11:
			mSortMarket = 2;
			mStockType = 4;
			break;
		case 12:
			mSortMarket = 2;
			mStockType = 8;
			break;
		case 13:
			mSortMarket = 2;
			mStockType = 9;
			break;
		case 14:
			mSortMarket = 3;
			mStockType = 1;
			break;
		case 15:
			mSortMarket = 3;
			mStockType = 10;
			break;
		case 16:
			mSortMarket = 3;
			mStockType = 11;
			break;
		case 17:
			mSortMarket = 3;
			mStockType = 12;
			break;
		case 18:
			mSortMarket = 3;
			mStockType = 14;
			break;
		// Types 19 and 20 share one result; getMarketCode is what tells them apart.
		case 19:
		case 20:
			mSortMarket = 3;
			mStockType = 0;
			break;
		case 21:
			mSortMarket = 2;
			mStockType = 7;
			break;
		case 22:
			mSortMarket = 1;
			mStockType = 18;
			break;
		case 23:
			mSortMarket = 100;
			mStockType = 19;
			break;
		}
		
		LogUtil.logVerboseWithTag("StockMarketTool", "getSortMarket_StockType--->mSortMarket = " + mSortMarket + ", mStockType = " + mStockType);

		return new int[] { mSortMarket, mStockType };
	}
	
	/**
	 * Rebuilds the static tables from section "hq_<hq_type>", e.g. hq_type 5 reads section "hq_5";
	 * entries are keys "d1" to "dN" where N is the "dn" value.
	 */
	public static void loadHqConfig(int hq_type)
    {
    	// Cleared first so that a call for another type does not append to the codes and names of
    	// the previous type.
    	sortNameMap.clear();
    	allCodes.clear();
    	groupCodes.clear();
    	
    	// marketCodes is not reset here; it keeps the previous array until a positive "dn"
    	// replaces it.
    	marketNames = null;
    	sortNames = null;
    	sortCodes = null;
    	
    	String section = "hq_" + hq_type;
    	
    	ConfigParser cfg = QlMobileApp.getInstance().getStockHqCfg();
        int code;
        int subCode;
        String market = new String();
        String name = new String();
        
        int num = 0;
        
        // load the sort_names & sort_codes
        boolean needLoadSortData = false;
        // A missing "dn" key reads as 0, which skips both entry loops and leaves the name and sort
        // arrays null.
        num = cfg.readInt(section, HQCFG_KEY_DN, 0);
        if (num > 0)
        {
            needLoadSortData = false;
            sortNames = new CharSequence[num];
            sortCodes = new int[num];

            String key = new String();
            String value = new String();
            String strMarketCode = new String();
            for (int i = 0; i < num; ++i)
            {
                // Keys are 1-based: i = 0 reads "d1".
                key = HQCFG_KEY_D + String.valueOf(i + 1);
                value = cfg.readString(section, key, HQCFG_VALUE_DEFAULT);
                if (value != null && value.length() > 0)
                {
                    // Piece 1 of the comma-split value is the name; piece 2 is split again on ':'
                    // and its piece 1 becomes the sort code.
                    sortNames[i] = StringUtils2.getSubString(value, 1, ',');
                    strMarketCode = StringUtils2.getSubString(value, 2, ',');
                    sortCodes[i] = StringUtils2.getSubInt(strMarketCode, 1, ':');
                    StringUtils2.getSubString(strMarketCode, 2, ':');
                                        	
                	// A sort code seen twice keeps the later name, since put overwrites the
                	// earlier one.
                	sortNameMap.put(sortCodes[i], sortNames[i].toString());
                }
                else
                {
                    // Stops at the first empty entry: with dn = 3 and no "d2", only slot 0 is
                    // filled and slots 1 and 2 stay null and 0.
                    break;
                }
            }
        }
        else
        {
            needLoadSortData = true;
        }

        // load the num of target market classes<group_names, group_sort_codes, group_all_subcodes>
        num = cfg.readInt(section, HQCFG_KEY_DN, 0);
        // The same "dn" count and "d<n>" entries are read again, now parsed as market groups.
        if (num > 0)
        {
        	ArrayList<Integer> list;
            marketNames = new CharSequence[num];
            marketCodes = new int[num];
            if (needLoadSortData)
            {
                sortNames = new CharSequence[num];
                sortCodes = new int[num];
            }

            for (int i = 0; i < num; ++i)
            {
            	// A fresh list per entry, added to groupCodes only when the entry is non-empty.
            	list = new ArrayList<Integer>();
                String key = HQCFG_KEY_D + String.valueOf(i + 1);
                String value = cfg.readString(section, key, HQCFG_VALUE_DEFAULT);
                if (value != null && value.length() > 0)
                {
                    marketNames[i] = StringUtils2.getSubString(value, 1, ',');
                    // Piece 3 gives the market code; when it is absent the default -1 is replaced
                    // below by the group's first code.
                    marketCodes[i] = StringUtils2.getSubIntOrDefault(value, 3, ',', -1);
                    // Piece 2 is split on '|' into up to three code blocks, each split on ':' with
                    // piece 1 as the code.
                    String marketInfo = StringUtils2.getSubString(value, 2, ',');

                    String strCodes = new String();
                    strCodes = StringUtils2.getSubString(marketInfo, HQCFG_VSUB_CODES, '|');
                    if (strCodes != null && strCodes.length() > 0)
                    {
                        code = StringUtils2.getSubInt(strCodes, HQCFG_VCT_CODE, ':');
                        allCodes.add(Integer.valueOf(code));
                        list.add(Integer.valueOf(code));
                        // E.g. an entry with no piece 3 whose first block has code 7 ends with
                        // marketCodes[i] = 7.
                        if (marketCodes[i] == -1)
                        {
                            marketCodes[i] = code;
                        }
                        market = StringUtils2.getSubString(strCodes, HQCFG_VCT_MARKET, ':');
                    }

                    // The second and third blocks are optional; each one present appends its code
                    // to both allCodes and this entry's list, so a list holds up to three codes
                    // and is empty when every block is empty.
                    strCodes = StringUtils2.getSubString(marketInfo, HQCFG_VSUB_01CODES, '|');
                    if (strCodes != null && strCodes.length() > 0)
                    {
                        subCode = StringUtils2.getSubInt(strCodes, HQCFG_VCT_CODE, ':');
                        allCodes.add(Integer.valueOf(subCode));
                        list.add(Integer.valueOf(subCode));
                        market = StringUtils2.getSubString(strCodes, HQCFG_VCT_MARKET, ':');
                    }

                    strCodes = StringUtils2.getSubString(marketInfo, HQCFG_VSUB_02CODES, '|');
                    if (strCodes != null && strCodes.length() > 0)
                    {
                        subCode = StringUtils2.getSubInt(strCodes, HQCFG_VCT_CODE, ':');
                        allCodes.add(Integer.valueOf(subCode));
                        list.add(Integer.valueOf(subCode));
                        market = StringUtils2.getSubString(strCodes, HQCFG_VCT_MARKET, ':');
                    }
                    groupCodes.add(list);
                }
                else
                {
                    break;
                }
            }
        }

        // load the filed_push & field_fix
        String field_push = cfg.readString(section, HQCFG_KEY_FIELDPUSH, "");
        LogUtil.logWarnWithTag(TAG, "hq_cfg field_push = " + field_push);
        // Each comma piece is parsed as a byte; a piece outside -128 to 127 falls back to
        // Short.parseShort and is narrowed by the cast, so "200" becomes -56.
        String[] fields = field_push.split(",");
        num = fields.length;
        if(num > 0)
        {
            pushFields = new byte[num];
            for(int i = 0; i < num; ++i)
            {
            	try
            	{
            		pushFields[i] = Byte.parseByte(fields[i]);
            	}
            	catch(Exception e)
            	{
            		e.printStackTrace();
            		pushFields[i] = (byte)Short.parseShort(fields[i]);
            	}
            }
        }

        // Same parsing as field_push.
        String field_fix = cfg.readString(section, HQCFG_KEY_FIELDFIX, "");
        LogUtil.logWarnWithTag(TAG, " hq_cfg field_fix = " + field_fix);
        fields = field_fix.split(",");
        num = fields.length;
        if(num > 0)
        {
            fixFields = new byte[num];
            for(int i = 0; i < num; ++i)
            {
            	try
            	{
            		fixFields[i] = Byte.parseByte(fields[i]);
            	}
            	catch(Exception e)
            	{
            		e.printStackTrace();
            		fixFields[i] = (byte)Short.parseShort(fields[i]);
            	}
            }
        }
    }
    
    private static final String HQCFG_KEY_DN = "dn";
    private static final String HQCFG_KEY_D = "d";
    private static final String HQCFG_VALUE_DEFAULT = "";

    private static final String HQCFG_KEY_FIELDPUSH = "field_push";

    private static final String HQCFG_KEY_FIELDFIX = "field_fix";
    
    /**
     * HQCFG_VCT_MARKET and HQCFG_VCT_CODE are chars holding 2 and 1, used as piece indexes into
     * the ':'-split code blocks; the HQCFG_VSUB_* values index the three '|'-split blocks.
     */
    private static final char HQCFG_VCT_MARKET = 2;
    
    private static final int HQCFG_VSUB_CODES = 1;
    private static final int HQCFG_VSUB_01CODES = 2;
    private static final int HQCFG_VSUB_02CODES = 3;
    
    private static final char HQCFG_VCT_CODE = 1;
    
	// returns { stock type, sort market }
	public static int[] getSpecialSortInfo(int type)
	{
		// Stock type comes first here: type 41 gives { 10, 1 }, 42 gives { 5, 90 } and anything
		// else { 0, 0 }.
		int mStockType = 0;
		int mSortMarket = 0;
		switch (type)
		{
		case 41:
			mStockType = 10;
			mSortMarket = 1;
			break;
		case 42:
			mStockType = 5;
			mSortMarket = 90;
			break;
		default:
			break;
		}
		return new int[] { mStockType, mSortMarket };
	}

	// returns { stock type, sort market }
	public static int[] getBoardSortInfo(int type) {
		// Stock type first, as in getSpecialSortInfo: 30 gives { 4, 40 } and 43 gives { 4, 41 };
		// types 31 to 33 all carry stock type 7 and 34 to 40 stock type 6, and within each run
		// only the sort market differs.
		int mStockType = 0;
		int mSortMarket = 0;
		switch (type) {
		case 30:
			mSortMarket = 40;
			mStockType = 4;
			break;
		case 31:
			mSortMarket = 57;
			mStockType = 7;
			break;
		case 32:
			mSortMarket = 58;
			mStockType = 7;
			break;
		case 33:
			mSortMarket = 59;
			mStockType = 7;
			break;
		case 34:
			mSortMarket = 71;
			mStockType = 6;
			break;
		case 35:
			mSortMarket = 72;
			mStockType = 6;
			break;
		case 36:
			mSortMarket = 73;
			mStockType = 6;
			break;
		case 37:
			mSortMarket = 74;
			mStockType = 6;
			break;
		case 38:
			mSortMarket = 75;
			mStockType = 6;
			break;
		case 39:
			mSortMarket = 76;
			mStockType = 6;
			break;
		case 40:
			mSortMarket = 77;
			mStockType = 6;
			break;
		case 43:
			mSortMarket = 41;
			mStockType = 4;
			break;
		default:
			break;
		}
		return new int[] { mStockType, mSortMarket };
	}
	
	/**
	 * Any field type that is not listed, such as 9 or 11, maps to 0.
	 */
	public static int getSortType(int fieldType)
    {
    	// Several field types share one result: 42, 43 and 44 all give 23, so a result cannot be
    	// mapped back to a single field type.
    	int type = 0;
    	switch(fieldType)
    	{
    		case 1:
    			type = 15;
    			break;
    		case 2:
    			type = 24;
    			break;
    		case 3:
    			type = 16;
    			break;
    		case 4:
    			type = 17;
    			break;
    		case 5:
    			type = 3;
    			break;
    		case 6:
    			type = 6;
    			break;
    		case 7:
    			type = 7;
    			break;
    		case 8:
    			type = 45;
    			break;
    		case 10:
    			type = 35;
    			break;
    		case 14:
    			type = 19;
    			break;
    		case 15:
    			type = 4;
    			break;
    		case 16:
    			type = 5;
    			break;
    		case 17:
    			type = 2;
    			break;
    		case 18:
    			type = 28;
    			break;
    		case 23:
    			type = 1;
    			break;
    		case 24:
    			type = 18;
    			break;
    		case 25:
    			type = 21;
    			break;
    		case 26:
    			type = 22;
    			break;
    		case 40:
    			type = 20;
    			break;
    		case 42:
    		case 43:
    		case 44:
    			type = 23;
    			break;
    		case 46:
    			type = 27;
    			break;
    		case 60:
    			type = 30;
    			break;
    		case 61:
    			type = 32;
    			break;
    		case 62:
    			type = 33;
    			break;
    		case 72:
    			type = 29;
    			break;
    		case 73:
    			type = 31;
    			break;
    		case 75:
    			type = 34;
    			break;
    		case 84:
    			type = 25;
    			break;
    		case 85:
    			type = 26;
    			break;
    		case 101:
    			type = 8;
    			break;
    		case 102:
    			type = 9;
    			break;
    		case 103:
    			type = 10;
    			break;
    		case 104:
    			type = 11;
    			break;
    		case 105:
    			type = 12;
    			break;
    		case 106:
    			type = 13;
    			break;
    		case 107:
    			type = 14;
    			break;
    	}
    	
    	return type;
    }
}

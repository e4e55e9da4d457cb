/*
 * Maps numeric field ids to a sort code and to display labels. getSortType converts an id into a
 * sort code through a fixed table, then sets bit 0x80 for descending order. getColumnName and
 * getFieldLabel look ids up in two separate tables, the first holding trade-record columns such as
 * order and fill fields, the second quote and option columns. An id missing from a table gives 0
 * or an empty string.
 */
package com.sellalia.utils;

public class QuoteFieldUtils {

    public static int getSortType(int id, boolean desc) {
        // An id not in the table, such as 9 or 100, leaves ret at 0, which also skips the
        // descending bit below.
        int ret = 0;
        // Ids and codes differ for most entries, so the table must not be read as an identity:
        // field 23 gives code 1 and field 5 gives code 3, and only 6 and 7 map to themselves.
        switch (id) {
            case 1://昨收
                ret = 15;
                break;
            case 2://开盘
                ret = 24;
                break;
            case 3://最高
                ret = 16;
                break;
            case 4://最低
                ret = 17;
                break;
            case 5://最新
                ret = 3;
                break;
            case 6://总量
                ret = 6;
                break;
            case 7:
                ret = 7;
                break;
            case 8:
                ret = 45;
                break;
            case 10:
                ret = 35;
                break;
            case 14:
                ret = 19;
                break;
            case 15:
                ret = 4;
                break;
            case 16:
                ret = 5;
                break;
            case 17://涨跌
                ret = 2;
                break;
            case 23://涨幅
                ret = 1;
                break;
            case 24://振幅
                ret = 18;
                break;
            case 60:
                ret = 30;
                break;
            case 61:
                ret = 32;
                break;
            case 62:
                ret = 33;
                break;
            case 72://买入
                ret = 29;
                break;
            case 73://卖出
                ret = 31;
                break;
            case 160://持仓
                ret = 38;
                break;
            case 171://理论价
                ret = 52;
                break;
            case 172://Delta
                ret = 54;
                break;
            case 173://Gamma
                ret = 55;
                break;
            case 174://Vega
                ret = 56;
                break;
            case 175://Theta
                ret = 57;
                break;
            case 176://Rho
                ret = 58;
                break;
            case 177://溢价率
                ret = 49;
                break;
            case 178://内在价值
                ret = 47;
                break;
            case 179://时间价值
                ret = 48;
                break;
            case 180://杠杆
                ret = 50;
                break;
            case 181://真实杠杆
                ret = 51;
                break;
            case 182://虚实度
                ret = 46;
                break;
            case 183://隐波
                ret = 53;
                break;
            case 188:
                ret = 59;
                break;
        }


        // Descending sets bit 0x80, while 0 stays 0 so an unknown id never becomes a bare 0x80.
        // All codes here are below 0x80, so the OR adds 128: field 17 gives 2 | 0x80 = 130, and
        // field 188 gives 59 | 0x80 = 187.
        if (desc) {
            switch (ret) {
                case 0:
                    break;
                default:
                    ret |= 0x80;/**< 降序 */
                    break;
            }
        }
        // Every call is logged at warning level, misses included, as the id followed by
        // "--->sortType:" and the code.
        LogUtil.logWarn(id + "--->sortType:" + ret);
        return ret;
    }

    /**
     * 根据字段id返回列名，未知id返回空字符串
     */
    public static String getColumnName(int id) {
        String ret = "";
        // Cases are not in numeric order (35 and 36 follow 40, and 101 follows 103); a switch
        // needs no order, so a new id can go anywhere, but a duplicate case label does not
        // compile.
        switch (id) {
            case 5:
                ret = "股东账号";
                break;
            case 7:
                ret = "交易市场";
                break;
            case 10:
                ret = "委托编号";
                break;

            case 20:
                ret = "买卖类别";
                break;

            case 22:
                ret = "成交数量";
                break;
            case 23:
                ret = "成交价格";
                break;
            case 24:
                ret = "成交金额";
                break;
            case 25:
                ret = "成交时间";
                break;
            case 26:
                ret = "成交编号";
                break;
            case 33:
                ret = "成交日期";
                break;
            case 34:
                ret = "本次余额";
                break;

            case 38:
                ret = "委托数量";
                break;
            case 39:
                ret = "委托价格";
                break;
            case 40:
                ret = "委托状态";
                break;

            case 35:
                ret = "委托日期";
                break;
            case 36:
                ret = "委托时间";
                break;

            case 42:
                ret = "撤单数量";
                break;
            case 102:
                ret = "本次金额";
                break;
            case 103:
                ret = "合同号";
                break;
            case 101:
                ret = "合同编号";
                break;
            default:
                break;
        }
        return ret;
    }

    /**
     * The same id means different things here and in getColumnName, since 5 is 最新 here but 股东账号
     * there, so callers must use the table that matches their data. Several labels end in % for
     * percentage columns. Not every sortable id has a label here: 7, 8 and 10 have sort codes in
     * getSortType but return an empty label.
     */
    public static String getFieldLabel(int id) {
        // Each case returns at once, so no break is needed, and unknown ids fall through to the
        // empty-string return after the switch.
        switch (id) {
            case 171: // 理论
                return "理论价";
            case 172: // delta
                return "Delta";
            case 173: // gamma
                return "Gamma";
            case 174: // vega
                return "Vega";
            case 175: // theta
                return "Theta";
            case 176: // rho
                return "Rho";
            case 177: // 溢价率
                return "溢价率%";
            case 178: // 内在价值
                return "内在价值";
            case 179: // 时间价值
                return "时间价值";
            case 180: // 杠杆
                return "杠杆";
            case 181: // 真实杠杆
                return "真实杠杆";
            case 182: // 虚实度
                return "虚实度%";
            case 24:
                return "振幅%";
            case 17:
                return "涨跌";
            case 23:
                return "涨幅%";
            case 183: // 隐波
                return "隐波%";
            case 6:
                return "总量";
            case 1:
                return "昨收";
            case 2:
                return "开盘";
            case 3:
                return "最高";
            case 4:
                return "最低";
            case 5:
                return "最新";


            //持仓
            case 160:
                return "持仓";
            case 72:
                return "买入";
            case 73:
                return "卖出";

        }
        return "";
    }

}

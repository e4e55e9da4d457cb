package app.query;

import com.sellalia.common.bean.PositionInfo;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * Hedge (组合对冲) settings: built by the settings screen, passed by intent to the hedge screen,
 * which sends it as request [145,71] with its positions.
 */
public class BatchQuery implements Serializable {
    public String underlyingCode;
    public String marketValue;
    public Byte cycle;
    public Short timeRange;
    public Byte weightedYield;
    public String hedgeValue;
    public Integer beta;
    public short positionCount;
    public ArrayList<PositionInfo> positions;
    public byte kind;
    public byte market;
    public byte flags;
    public byte level;
    public byte status;
}

package com.privenex.parent.bean;

/**
 * How one chat message shows its time: dataType 0 today, 1 yesterday, 2 earlier; type 1 shows the
 * time above the message.
 */
public class MsgType {
    private int dataType;
    private int type;

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}

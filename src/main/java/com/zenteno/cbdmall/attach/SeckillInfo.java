package com.zenteno.cbdmall.attach;

import org.json.JSONObject;

/**
 * 秒杀场次。
 *
 * One seckill period from SeckillTimeFilter: its id and its start and end, kept as epoch
 * milliseconds in decimal text (CountDownView reads them with Long.parseLong).
 */
public class SeckillInfo {

    private int id;
    private String startDate;
    private String endDate;

    public SeckillInfo(JSONObject jsonObject) {
        id = jsonObject.optInt("ID");
        startDate = String.valueOf(jsonObject.optLong("START_DATE"));
        endDate = String.valueOf(jsonObject.optLong("END_DATE"));
    }

    public int getId() {
        return id;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }
}

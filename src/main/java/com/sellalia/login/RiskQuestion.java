/*
 * One risk questionnaire item, made serializable so a list of them can travel in an Intent extra;
 * the static findById looks one up in such a list by its id.
 */
package com.sellalia.login;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 风险测评的一道题：登录页按 [1,36]/[1,37] 的应答装好，放进 Intent 交给测评页显示和作答。
 */
public class RiskQuestion implements Serializable {
    /** 题目编号(682)，提交答案时的标志 */
    public int id;
    /** 题号，从 1 开始 */
    public int number;
    /** 题目内容(685)，前面带题号 */
    public String title;
    /** 0 单选，1 多选(683) */
    public int choiceType;
    /** 选项内容(687)，按应答顺序 */
    public List<String> options = new ArrayList<>();
    /** 单选的答案，选项序号从 1 开始 */
    public String answer;
    /** 多选已选的选项序号 */
    public List<Integer> selectedAnswers = new ArrayList<>();

    /**
     * 按题目编号查找，找不到返回 null
     */
    public static RiskQuestion findById(int id, List<RiskQuestion> questions) {
        // Linear scan in list order, so when ids repeat the first match wins. The questions list
        // itself must not be null, or the loop throws.
        for (RiskQuestion question : questions) {
            if (question.id == id) {
                return question;
            }
        }
        return null;
    }
}

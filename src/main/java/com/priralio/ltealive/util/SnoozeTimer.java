package com.priralio.ltealive.util;

/**
 * Snooze Timer의 동작을 제공하는 Class
 * 
 */

public class SnoozeTimer {
    /** TimerSnooze 진행 여부 */
    private boolean running = false;

    /** 진행 중인 TimerSnooze의 카운터 */
    private int snoozeCount = 0;

    /** TimerSnooze Alert 시간 */
    private long alertTime = 0;

    /** TimerSnooze 시작 시간 */
    private long startTime = System.currentTimeMillis();

    /** TimerSnooze Alert 발생 시간 */
    private long alertDeadline = startTime + alertTime;

    /**
     * TimerSnooze Alert 시간을 반환한다.
     * 
     * @return TimerSnooze Alert가 발생하는 시간. (ms)
     */
    public long getAlertTime() {
        return alertTime;
    }

    /**
     * TimerSnooze를 시작한다.
     * 
     * @param alertTimeMs Alert 발생 Time. (ms)
     */
    public void start(long alertTimeMs) {
        snoozeCount = 0;
        alertTime = alertTimeMs;
        startTime = System.currentTimeMillis();
        alertDeadline = startTime + alertTime;
        running = true;
    }

    /**
     * TimerSnooze를 중지한다.
     * <p>
     * 중지 호출시 isAlert()이 호출 되어도 알람이 발생하지 않는다.
     */
    public void stop() {
        // The snooze count is kept, while both elapsed getters return 0 until the next start.
        running = false;
    }

    /**
     * TimerSnooze를 재시작한다.
     * <p>
     * TimerSnooze가 실행중일 때 Snooze의 진행시간과 Alert을 리셋할 때 사용한다.
     * 실행중이 아닐 때 호출하면 의미가 없다.
     */
    public void reset() {
        // running is not touched, so a stopped timer stays stopped; only start() sets it again.
        snoozeCount = 0;
        startTime = System.currentTimeMillis();
        alertDeadline = startTime + alertTime;
    }

    /**
     * Alert한 상태인지를 알려준다.
     * 
     * @return Snooze 상태이면 True, 아니면 false.
     */
    public boolean isAlert() {
        // Alert 여부는 지정된 시간이 지난 경우.
        return running && System.currentTimeMillis() >= alertDeadline;
    }

    /**
     * Snooze 횟수를 추가한다.
     * <p>
     * SnoozeTimer가 현재 시작상태이면 Snooze 횟수 증가시킬뿐 아니라 알람시점 시간 재설정한다.
     */
    public void pushSnooze() {
        if (running) {
            snoozeCount++;
            // The new deadline counts from now, not from the old deadline, and startTime is left
            // unchanged.
            alertDeadline = System.currentTimeMillis() + alertTime;
        }
    }

    /**
     * TimerSnooze 값을 반환한다.
     * 
     * @return Snooze 한 횟수.
     */
    public int getSnoozeCount() {
        return snoozeCount;
    }

    /**
     * TimerSnooze 결과를 반환한다.
     * 
     * @return 지정된 Snooze 값. (ms)
     */
    public long getElapsedtimeAfterLastSnooze() {
        // This is the deadline minus start, i.e. alertTime plus the time from start to the last
        // push. Starting at 0 with 5000 ms and pushing at 7000 gives 12000.
        if (running)
            return alertDeadline - startTime;
        else
            return 0;
    }

    /**
     * TimerSnooze 시작 후로 부터 몇 msec지났는지 경과시간 반환. length가 되면 getElapsedtimeAfterLastSnooze()값과
     * 일치.
     * 
     * @return Start부터 현재까지 지난 시간 (ms)
     */
    public long getElapsedtimeAfterStart() {
        if (running)
            return System.currentTimeMillis() - startTime;
        else
            return 0;
    }
}

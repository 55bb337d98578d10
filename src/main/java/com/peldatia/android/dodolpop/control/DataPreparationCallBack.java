package com.peldatia.android.dodolpop.control;

/**
 * 데이터준비 상황 리스너를 정의한다.
 * <br/>
 */
public interface DataPreparationCallBack {
    /**
     * Signals that data preparation has finished; dataPreparationStarted marks its start.
     */
    public void dataPreparationFinished();

    public void dataPreparationStarted();
}

/*
 * Checks the greenDAO-backed helpers from DbUtil. MediaFileHelper rows are inserted as a batch,
 * changed through update and insertOrUpdate, then read back by uri and by task or play id.
 * InteractionDownloadHelper rows are then overwritten by key. The DAO session cache is cleared
 * before each read-back, so the assertions see what was written and not objects kept in memory.
 */
package com.welnolor.shark.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.welnolor.shark.BackendTestBase;
import com.welnolor.shark.db.bean.InteractionDownloadInfo;
import com.welnolor.shark.db.bean.MediaFileInfo;
import com.welnolor.shark.db.greendao.MediaFileInfoDao;
import com.welnolor.shark.db.helper.beanhelper.InteractionDownloadHelper;
import com.welnolor.shark.db.helper.beanhelper.MediaFileHelper;
import com.welnolor.shark.db.helper.dependence.DbCore;
import com.welnolor.shark.db.helper.dependence.DbUtil;
import com.welnolor.shark.service.DownloadService;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

public class DbHelpersTest extends BackendTestBase {

    @Test
    public void helpersStoreUpdateAndFindRows() {
        MediaFileHelper media = DbUtil.getMediaFileHelper();
        // One row belongs to task t1 and the other to play p1, and both belong to c1. Both start
        // READY with zero progress, so later reads can tell which change landed.
        MediaFileInfo task = new MediaFileInfo("http://h/media/晨读 第一课.wav", "晨读", "t1", null, "c1", 0, 0, "/a.wav", DownloadService.DOWNLOAD_STATUS_READY, 0, 0);
        MediaFileInfo play = new MediaFileInfo("http://h/media/v.mp4", "视频", null, "p1", "c1", 0, 0, "/v.mp4", DownloadService.DOWNLOAD_STATUS_READY, 0, 0);
        media.insertOrUpdate(Arrays.asList(task, play));
        task.setFileDownloadProgress(40);
        task.setFileDownloadStatus(DownloadService.DOWNLOAD_STATUS_RUN);
        // update after the batch insert must change the stored row, because the read-back expects
        // progress 40 and RUN rather than the inserted values.
        media.update(task);
        play.setFileLocalState(1);
        // insertOrUpdate on a uri already stored must replace the row: the count of 2 further down
        // fails if it adds one.
        media.insertOrUpdate(play);
        // read back from SQLite, not from the session's cache
        DbCore.getDaoSession().clear();

        MediaFileInfo found = media.query(task.getUri());
        assertEquals(40, found.getFileDownloadProgress());
        assertEquals(DownloadService.DOWNLOAD_STATUS_RUN, found.getFileDownloadStatus());
        // Each id filter matches only one row, since the task row has no play id and the play row
        // has no task id.
        List<MediaFileInfo> byTask = media.queryBuilder().where(MediaFileInfoDao.Properties.TaskId.eq("t1")).build().list();
        assertEquals(1, byTask.size());
        assertEquals(task.getUri(), byTask.get(0).getUri());
        List<MediaFileInfo> byPlay = media.queryBuilder().where(MediaFileInfoDao.Properties.PlayId.eq("p1")).build().list();
        assertEquals(1, byPlay.size());
        assertEquals(1, byPlay.get(0).getFileLocalState());
        // A builder with no where clause lists every row, so this is the table's total.
        assertEquals(2, media.queryBuilder().list().size());

        InteractionDownloadHelper plays = DbUtil.getInteractionDownloadHelper();
        // p1 is written false here and true on the next line, and the later write wins. p2 keeps
        // false, and p3, never written, reads back as null.
        plays.insertOrUpdate(Arrays.asList(new InteractionDownloadInfo("p1", false), new InteractionDownloadInfo("p2", false)));
        plays.insertOrUpdate(new InteractionDownloadInfo("p1", true));
        DbCore.getDaoSession().clear();
        assertTrue(plays.query("p1").isDown());
        assertFalse(plays.query("p2").isDown());
        assertNull(plays.query("p3"));
    }
}

/*
 * Deletes Widget rows by bare id values, one raw parameterized DELETE per id. There is no
 * follow-up collection delete and no DataManager notification.
 */
package com.wellaren.mobile.manager;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

final class WidgetIdDeleteTask implements Callable<Void> {
    private final List<Long> widgetIds;
    private DataManager manager;

    WidgetIdDeleteTask(DataManager dataManager, List<Long> ids) {
        manager = dataManager;
        widgetIds = ids;
    }

    public final Void call() throws SQLException {
        Dao widgetDao = manager.databaseHelper.getWidgetDao();
        Iterator<Long> iterator = widgetIds.iterator();
        while(iterator.hasNext()){
            Long widgetId = iterator.next();
            // longValue() unboxes the id, so a null entry throws NullPointerException after
            // earlier ids have already been deleted.
            widgetDao.executeRaw("DELETE FROM Widget WHERE WidgetId = ?", String.valueOf(widgetId.longValue()));
        }
        return null;
    }
}

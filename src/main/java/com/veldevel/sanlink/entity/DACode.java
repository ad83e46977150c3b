/*
 * Collects usage records in memory and writes them out in batches, and defines the integer codes
 * that name app pages and the functions on them. addData queues a record and calls doWrite with
 * the size check on; doWrite can also be called directly with the check off to force a flush.
 * doWrite drains the shared queue into a private list and hands it to a single worker thread,
 * which splits it into FunctionBean and ErrorBean lists and passes each to DataStatisticsUtil. The
 * mIsRemoving flag keeps at most one batch scheduled or running at a time. Each code is built as
 * (page << 8) + n, so the page sits above the low byte; for example, FUNCTION_WODE_GUANYU is (10
 * << 8) + 18 = 2578, and 2578 >> 8 gives back page 10. The nested Login, Home and similar classes
 * reuse page numbers 1 to 8, so Login.FUNCTION_LOGIN and FUNCTION_DENGLUYEMIAN_DENGLU are both (1
 * << 8) + 1 = 257.
 */
package com.veldevel.sanlink.entity;

import com.veldevel.sanlink.util.DataStatisticsUtil;

import java.util.LinkedList;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * SanLink数据汇总类
 */
public final class DACode {

    /**
     * Private so that the only instance is the one Holder creates; the queue, flag, lock and
     * executor below are per instance and so are shared by every caller.
     */
    private DACode() {
    }


    /**
     * The JVM initializes this nested class only when getInstance first reads INSTANCE, and class
     * initialization runs once under the JVM's own locking. The singleton is therefore created
     * lazily and only once, without any explicit synchronization here.
     */
    private static class Holder {
        /**
         * Creating this instance also starts the executor field's setup, so the worker thread pool
         * exists from the first getInstance call onward.
         */
        public static final DACode INSTANCE = new DACode();
    }

    /**
     * Returns the same DACode on every call from every thread; the first call triggers Holder's
     * initialization.
     */
    public static DACode getInstance() {
        return Holder.INSTANCE;
    }


    /**
     * An unbounded, non-blocking FIFO shared by every thread that calls addData and by doWrite's
     * drain loop. It holds any object type, but only FunctionBean and ErrorBean instances are ever
     * written out. ConcurrentLinkedQueue rejects null elements, so a null passed to addData throws
     * NullPointerException from doRecord before doWrite runs.
     */
    private ConcurrentLinkedQueue<Object> mDataCache = new ConcurrentLinkedQueue();

    /**
     * True from the moment a doWrite call claims a batch until that batch's worker task finishes.
     * The flag is read and set inside synchronized blocks, but the worker clears it in a finally
     * block without the lock. Declaring it volatile makes that cleared value visible to later
     * callers.
     */
    private volatile boolean mIsRemoving = false;

    /**
     * Number of queued records that makes a checked doWrite start a batch. Nineteen queued records
     * do nothing on a checked call; the twentieth addData sees size 20 and flushes.
     */
    public static final int MAX_SIZE = 20;

    /**
     * Lock object, used only around the read and the test-and-set of mIsRemoving in doWrite.
     */
    private Object mObject = new Object();

    /**
     * A single worker thread, so scheduled batches run one after another and never overlap.
     * Together with mIsRemoving, this means at most one batch is pending or running at any time.
     */
    private ExecutorService mExecutor = Executors.newSingleThreadExecutor();


    /**
     * Public entry point: queues one record, then makes a checked write attempt. The caller's
     * thread does the queueing and draining; only the database writes run on the executor thread.
     */
    public void addData(Object o) {
        // Queued before the check so the record counts toward MAX_SIZE in this same call and can
        // be part of the batch it may trigger.
        doRecord(o);
        // Passing true means a batch starts only when the queue holds at least MAX_SIZE records.
        // Smaller counts stay queued until a later addData reaches the threshold or someone calls
        // doWrite(false).
        doWrite(true);
    }


    /**
     * 添加数据
     */
    private void doRecord(Object o) {
        // Appends at the tail without blocking; the drain loop in doWrite takes from the head, so
        // records leave in the order they were added.
        mDataCache.add(o);
    }

    /**
     * 写到本地数据库
     */
    public void doWrite(boolean isCheck) {
        // Early exit taken while a batch is in flight, which also spares the size traversal below.
        // This check applies even when isCheck is false, so a forced write during an active batch
        // returns without writing anything.
        synchronized (mObject) {
            // Seeing true here means another call has already claimed a batch; records queued now
            // wait in the cache for a later doWrite.
            if (mIsRemoving) {
                return;
            }
        }
        // ConcurrentLinkedQueue.size walks the whole queue and is not exact while other threads
        // are adding. It is used only as a threshold test. The drain loop below takes whatever is
        // present when it runs, so a batch can exceed MAX_SIZE: if size reads 20 and three more
        // records arrive before draining, the batch holds 23.
        int size = mDataCache.size();
        // A batch starts when checking is off, or when the count has reached the threshold. For
        // example, doWrite(false) with 3 queued records flushes all 3. doWrite(false) on an empty
        // queue still schedules a task, and that task passes two empty lists to
        // DataStatisticsUtil. doWrite(true) with 5 queued records does nothing.
        if (!isCheck || size >= MAX_SIZE) {
            // Tested and set under the lock before the task is scheduled so that calls made while
            // the worker runs, or at the same moment as this one, return rather than starting
            // another batch.
            synchronized (mObject) {
                // Second check under the lock, because another thread may have claimed a batch
                // between the unlocked size read and this point. Without it, two callers that both
                // passed the threshold test would each schedule a batch.
                if (mIsRemoving) {
                    // Losing the race here leaves every queued record in the cache for the next
                    // doWrite that finds the flag clear.
                    return;
                }
                // From here until the worker's finally block runs, every other doWrite returns at
                // one of the two flag checks.
                mIsRemoving = true;
            }
            // A new list for each batch, owned by this batch's Runnable. It is final so the
            // anonymous class can capture it. Once the task is scheduled, only the worker thread
            // reads it.
            final LinkedList tempList = new LinkedList();
            // Takes records out of the shared cache one at a time, without blocking threads that
            // are adding, so each record is either in this batch or left for the next one.
            Object item;
            // poll returns null once the queue is empty, which ends the loop. Records added by
            // other threads while this loop runs may be taken into this batch or left for the next
            // one, depending on timing.
            while ((item = mDataCache.poll()) != null) {
                // Keeps the queue's FIFO order, so each typed list in the worker preserves the
                // order in which the records were added.
                tempList.add(item);
            }
            // ExecutorService guarantees that actions before execute happen-before the task runs.
            // The worker therefore sees every element added to tempList without further
            // synchronization. The caller returns immediately and does not wait for the database
            // writes.
            mExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    // Typed lists for the two record kinds the writer methods accept; each batch
                    // builds its own, so nothing is shared between batches.
                    LinkedList<FunctionBean> funcs = new LinkedList<>();
                    // Filled in the same pass as funcs, so both lists come from exactly the
                    // records drained for this batch.
                    LinkedList<ErrorBean> errors = new LinkedList<>();
                    // tempList is a raw LinkedList, so its elements arrive as Object and must be
                    // tested by type before being cast.
                    for (Object o : tempList) {
                        // Objects that are neither FunctionBean nor ErrorBean match neither
                        // branch. They are dropped from this batch and are not returned to the
                        // cache.
                        if (o != null && o instanceof FunctionBean) {
                            // The cast cannot fail because the instanceof test just above
                            // succeeded.
                            funcs.add((FunctionBean) o);
                        } else if (o != null && o instanceof ErrorBean) {
                            // An object that is both a FunctionBean and an ErrorBean would take
                            // only the first branch, so it would be written as a function record
                            // only.
                            errors.add((ErrorBean) o);
                        }
                    }
                    // The try block covers both writes, so the flag in the finally block is
                    // cleared even when a write throws. Otherwise every later doWrite would return
                    // early and the queue would keep growing.
                    try {
                        // Function records are written before error records, and both lists are
                        // passed even if empty. If this call throws, the error write on the next
                        // line is skipped; the batch's records have already left the cache and are
                        // not put back. The exception then propagates out of run on the executor
                        // thread.
                        DataStatisticsUtil.writeFunctionToDB(funcs);
                        // Runs only if the function write returned normally. Once this returns,
                        // the finally block reopens doWrite for the next batch.
                        DataStatisticsUtil.writeErrorToDB(errors);
                    } finally {
                        // Cleared only after both writes return or one throws, which lets the next
                        // doWrite build a new batch. Records cached in the meantime wait for that
                        // call.
                        mIsRemoving = false;
                    }
                }
            });
        }
    }


    /**
     * 登录页面
     */
    public static final int PAGE_DENGLUYEMIAN = 1;
    /**
     * 登录
     */
    public static final int FUNCTION_DENGLUYEMIAN_DENGLU = (PAGE_DENGLUYEMIAN << 8) + 1;
    /**
     * 密码明文/密文切换
     */
    public static final int FUNCTION_DENGLUYEMIAN_MIMAMINGANWENQIEHUAN = (PAGE_DENGLUYEMIAN << 8) + 2;
    /**
     * 选择国家
     */
    public static final int FUNCTION_DENGLUYEMIAN_XUANZEGUOJIA = (PAGE_DENGLUYEMIAN << 8) + 3;


    /**
     * 注册账号
     */
    public static final int PAGE_ZHUCEZHANGHAO = 2;
    /**
     * 创建账号
     */
    public static final int FUNCTION_ZHUCEZHANGHAO_CHUANGJIANZHANGHAO = (PAGE_ZHUCEZHANGHAO << 8) + 1;
    /**
     * 注册协议
     */
    public static final int FUNCTION_ZHUCEZHANGHAO_ZHUCEXIEYI = (PAGE_ZHUCEZHANGHAO << 8) + 2;
    /**
     * 选择国家
     */
    public static final int FUNCTION_ZHUCEZHANGHAO_XUANZEGUOJIA = (PAGE_ZHUCEZHANGHAO << 8) + 3;
    /**
     * 获取验证码
     */
    public static final int FUNCTION_ZHUCEZHANGHAO_HUOQUYANZHENGMA = (PAGE_ZHUCEZHANGHAO << 8) + 4;
    /**
     * 密码明文/密文切换
     */
    public static final int FUNCTION_ZHUCEZHANGHAO_MIMAMINGANWENQIEHUAN = (PAGE_ZHUCEZHANGHAO << 8) + 5;
    /**
     * 完成注册
     */
    public static final int FUNCTION_ZHUCEZHANGHAO_WANCHENGZHUCE = (PAGE_ZHUCEZHANGHAO << 8) + 6;


    /**
     * 忘记密码
     */
    public static final int PAGE_WANGJIMIMA = 3;
    /**
     * 忘记密码
     */
    public static final int FUNCTION_WANGJIMIMA_WANGJIMIMA = (PAGE_WANGJIMIMA << 8) + 1;
    /**
     * 选择国家
     */
    public static final int FUNCTION_WANGJIMIMA_XUANZEGUOJIA = (PAGE_WANGJIMIMA << 8) + 2;
    /**
     * 密码明文/密文切换
     */
    public static final int FUNCTION_WANGJIMIMA_MIMAMINGANWENQIEHUAN = (PAGE_WANGJIMIMA << 8) + 3;
    /**
     * 找回密码
     */
    public static final int FUNCTION_WANGJIMIMA_ZHAOHUIMIMA = (PAGE_WANGJIMIMA << 8) + 4;


    /**
     * 智慧化
     */
    public static final int PAGE_ZHIHUIHUA = 4;
    /**
     * 添加好友
     */
    public static final int FUNCTION_ZHIHUIHUA_TIANJIAHAOYOU = (PAGE_ZHIHUIHUA << 8) + 1;
    /**
     * 扫一扫
     */
    public static final int FUNCTION_ZHIHUIHUA_SAOYISAO = (PAGE_ZHIHUIHUA << 8) + 2;
    /**
     * 发起群聊
     */
    public static final int FUNCTION_ZHIHUIHUA_FAQIQUNLIAO = (PAGE_ZHIHUIHUA << 8) + 3;
    /**
     * 搜索消息
     */
    public static final int FUNCTION_ZHIHUIHUA_SOUSUOXIAOXI = (PAGE_ZHIHUIHUA << 8) + 4;
    /**
     * 通讯录
     */
    public static final int FUNCTION_ZHIHUIHUA_TONGXUNLU = (PAGE_ZHIHUIHUA << 8) + 5;
    /**
     * 搜索通讯录
     */
    public static final int FUNCTION_ZHIHUIHUA_SOUSUOTONGXUNLU = (PAGE_ZHIHUIHUA << 8) + 6;
    /**
     * 群聊
     */
    public static final int FUNCTION_ZHIHUIHUA_QUNLIAO = (PAGE_ZHIHUIHUA << 8) + 8;
    /**
     * 新朋友
     */
    public static final int FUNCTION_ZHIHUIHUA_XINPENGYOU = (PAGE_ZHIHUIHUA << 8) + 7;


    /**
     * 单聊
     */
    public static final int PAGE_DANLIAO = 5;
    /**
     * 文字聊天
     */
    public static final int FUNCTION_DANLIAO_WENZILIAOTIAN = (PAGE_DANLIAO << 8) + 1;
    /**
     * 语音聊天
     */
    public static final int FUNCTION_DANLIAO_YUYINLIAOTIAN = (PAGE_DANLIAO << 8) + 2;
    /**
     * 发送图片
     */
    public static final int FUNCTION_DANLIAO_FASONGTUPIAN = (PAGE_DANLIAO << 8) + 3;
    /**
     * 音视频聊天
     */
    public static final int FUNCTION_DANLIAO_YINSHIPINLIAOTIAN = (PAGE_DANLIAO << 8) + 4;
    /**
     * 发送文件
     */
    public static final int FUNCTION_DANLIAO_FASONGWENJIAN = (PAGE_DANLIAO << 8) + 5;
    /**
     * 好友详情
     */
    public static final int FUNCTION_DANLIAO_HAOYOUXIANGQING = (PAGE_DANLIAO << 8) + 6;
    /**
     * 查看好友大图
     */
    public static final int FUNCTION_DANLIAO_CHAKANHAOYOUDATU = (PAGE_DANLIAO << 8) + 7;
    /**
     * 修改好友备注
     */
    public static final int FUNCTION_DANLIAO_XIUGAIHAOYOUBEIZHU = (PAGE_DANLIAO << 8) + 8;
    /**
     * 清空聊天记录
     */
    public static final int FUNCTION_DANLIAO_QINGKONGLIAOTIANJILU = (PAGE_DANLIAO << 8) + 9;


    /**
     * 群聊
     */
    public static final int PAGE_QUNLIAO = 6;
    /**
     * 文字聊天
     */
    public static final int FUNCTION_QUNLIAO_WENZILIAOTIAN = (PAGE_QUNLIAO << 8) + 1;
    /**
     * 语音聊天
     */
    public static final int FUNCTION_QUNLIAO_YUYINLIAOTIAN = (PAGE_QUNLIAO << 8) + 2;
    /**
     * 发送图片
     */
    public static final int FUNCTION_QUNLIAO_FASONGTUPIAN = (PAGE_QUNLIAO << 8) + 3;
    /**
     * 发送文件
     */
    public static final int FUNCTION_QUNLIAO_FASONGWENJIAN = (PAGE_QUNLIAO << 8) + 4;
    /**
     * 群详情
     */
    public static final int FUNCTION_QUNLIAO_QUNXIANGQING = (PAGE_QUNLIAO << 8) + 5;
    /**
     * 邀请新成员
     */
    public static final int FUNCTION_QUNLIAO_YAOQINGXINCHENGYUAN = (PAGE_QUNLIAO << 8) + 6;
    /**
     * 移除群成员
     */
    public static final int FUNCTION_QUNLIAO_YICHUQUNCHENGYUAN = (PAGE_QUNLIAO << 8) + 7;
    /**
     * 群名称
     */
    public static final int FUNCTION_QUNLIAO_QUNMINGCHENG = (PAGE_QUNLIAO << 8) + 8;
    /**
     * 群二维码
     */
    public static final int FUNCTION_QUNLIAO_QUNERWEIMA = (PAGE_QUNLIAO << 8) + 9;
    /**
     * 群公告
     */
    public static final int FUNCTION_QUNLIAO_QUNGONGGAO = (PAGE_QUNLIAO << 8) + 10;
    /**
     * 群昵称
     */
    public static final int FUNCTION_QUNLIAO_QUNNICHENG = (PAGE_QUNLIAO << 8) + 11;
    /**
     * 群管理
     */
    public static final int FUNCTION_QUNLIAO_QUNGUANLI = (PAGE_QUNLIAO << 8) + 12;
    /**
     * 免打扰
     */
    public static final int FUNCTION_QUNLIAO_MIANDARAO = (PAGE_QUNLIAO << 8) + 13;
    /**
     * 清除聊天记录
     */
    public static final int FUNCTION_QUNLIAO_QINGCHULIAOTIANJILU = (PAGE_QUNLIAO << 8) + 14;
    /**
     * 退群
     */
    public static final int FUNCTION_QUNLIAO_TUIQUN = (PAGE_QUNLIAO << 8) + 15;


    /**
     * 智能化生活
     */
    public static final int PAGE_ZHISHENGHUO = 7;
    /**
     * 日程
     */
    public static final int FUNCTION_ZHISHENGHUO_RICHENG = (PAGE_ZHISHENGHUO << 8) + 1;
    /**
     * 小喇叭
     */
    public static final int FUNCTION_ZHISHENGHUO_XIAOLABA = (PAGE_ZHISHENGHUO << 8) + 2;
    /**
     * 电影
     */
    public static final int FUNCTION_ZHISHENGHUO_DIANYING = (PAGE_ZHISHENGHUO << 8) + 5;
    /**
     * 设备好友
     */
    public static final int FUNCTION_ZHISHENGHUO_SHEBEIHAOYOU = (PAGE_ZHISHENGHUO << 8) + 4;
    /**
     * 音乐
     */
    public static final int FUNCTION_ZHISHENGHUO_YINLE = (PAGE_ZHISHENGHUO << 8) + 6;
    /**
     * 舞蹈
     */
    public static final int FUNCTION_ZHISHENGHUO_WUDAO = (PAGE_ZHISHENGHUO << 8) + 7;
    /**
     * 投影仪
     */
    public static final int FUNCTION_ZHISHENGHUO_TOUYINGYI = (PAGE_ZHISHENGHUO << 8) + 8;
    /**
     * 干眼仪
     */
    public static final int FUNCTION_ZHISHENGHUO_GANYAZI = (PAGE_ZHISHENGHUO << 8) + 9;
    /**
     * 自由行走
     */
    public static final int FUNCTION_ZHISHENGHUO_ZIYOUXINGZOU = (PAGE_ZHISHENGHUO << 8) + 10;
    /**
     * 安全家
     */
    public static final int FUNCTION_ZHISHENGHUO_ANQUANJIA = (PAGE_ZHISHENGHUO << 8) + 3;
    /**
     * 已下载应用
     */
    public static final int FUNCTION_ZHISHENGHUO_YIXIAZAIYINGYONG = (PAGE_ZHISHENGHUO << 8) + 13;
    /**
     * 热门推荐
     */
    public static final int FUNCTION_ZHISHENGHUO_REMENTUIJIAN = (PAGE_ZHISHENGHUO << 8) + 14;
    /**
     * 应用市场
     */
    public static final int FUNCTION_ZHISHENGHUO_YINGYONGSHICHANG = (PAGE_ZHISHENGHUO << 8) + 15;
    /**
     * 添加机器人
     */
    public static final int FUNCTION_ZHISHENGHUO_TIANJIAJIQIREN = (PAGE_ZHISHENGHUO << 8) + 16;
    /**
     * 前台接待
     */
    public static final int FUNCTION_ZHISHENGHUO_QIANTAIJIEDAI = (PAGE_ZHISHENGHUO << 8) + 17;
    /**
     * 充电
     */
    public static final int FUNCTION_ZHISHENGHUO_CHONGDIAN = (PAGE_ZHISHENGHUO << 8) + 11;
    /**
     * 生活服务
     */
    public static final int FUNCTION_ZHISHENGHUO_SHENGHUOFUWU = (PAGE_ZHISHENGHUO << 8) + 12;


    /**
     * 充电
     */
    public static final int PAGE_CHONGDIAN = 23;
    /**
     * 去充电
     */
    public static final int FUNCTION_CHONGDIAN_QUCHONGDIAN = (PAGE_CHONGDIAN << 8) + 1;
    /**
     * 取消充电
     */
    public static final int FUNCTION_CHONGDIAN_QUXIAOCHONGDIAN = (PAGE_CHONGDIAN << 8) + 2;


    /**
     * 智能圈
     */
    public static final int PAGE_ZHINENGQUAN = 9;
    /**
     * 添加设备
     */
    public static final int FUNCTION_ZHINENGQUAN_TIANJIASHEBEI = (PAGE_ZHINENGQUAN << 8) + 1;
    /**
     * 广告栏
     */
    public static final int FUNCTION_ZHINENGQUAN_GUANGGAOLAN = (PAGE_ZHINENGQUAN << 8) + 2;
    /**
     * 设备详情
     */
    public static final int FUNCTION_ZHINENGQUAN_SHEBEIXIANGQING = (PAGE_ZHINENGQUAN << 8) + 3;
    /**
     * 添加外设
     */
    public static final int FUNCTION_ZHINENGQUAN_TIANJIAWAISHE = (PAGE_ZHINENGQUAN << 8) + 4;
    /**
     * 修改备注
     */
    public static final int FUNCTION_ZHINENGQUAN_XIUGAIBEIZHU = (PAGE_ZHINENGQUAN << 8) + 5;
    /**
     * 查看二维码
     */
    public static final int FUNCTION_ZHINENGQUAN_CHAKANERWEIMA = (PAGE_ZHINENGQUAN << 8) + 6;
    /**
     * 权限管理
     */
    public static final int FUNCTION_ZHINENGQUAN_QUANXIANGUANLI = (PAGE_ZHINENGQUAN << 8) + 7;
    /**
     * 激活权限
     */
    public static final int FUNCTION_ZHINENGQUAN_JIHUOQUANXIAN = (PAGE_ZHINENGQUAN << 8) + 8;
    /**
     * 管理员转让
     */
    public static final int FUNCTION_ZHINENGQUAN_GUANLIYUANZHUANRANG = (PAGE_ZHINENGQUAN << 8) + 9;
    /**
     * 编辑权限
     */
    public static final int FUNCTION_ZHINENGQUAN_BIANJIQUANXIAN = (PAGE_ZHINENGQUAN << 8) + 10;
    /**
     * 删除设备
     */
    public static final int FUNCTION_ZHINENGQUAN_SHANCHUSHEBEI = (PAGE_ZHINENGQUAN << 8) + 11;


    /**
     * 机器人的眼
     */
    public static final int PAGE_JIQIRENDEYAN = 8;
    /**
     * 动作表情
     */
    public static final int FUNCTION_JIQIRENDEYAN_BIAOQING = (PAGE_JIQIRENDEYAN << 8) + 4;
    /**
     * 发送文字
     */
    public static final int FUNCTION_JIQIRENDEYAN_FASONGWENZI = (PAGE_JIQIRENDEYAN << 8) + 5;
    /**
     * 声音开关
     */
    public static final int FUNCTION_JIQIRENDEYAN_SHENGYINKAIGUAN = (PAGE_JIQIRENDEYAN << 8) + 6;
    /**
     * 录像
     */
    public static final int FUNCTION_JIQIRENDEYAN_LUXIANG = (PAGE_JIQIRENDEYAN << 8) + 7;
    /**
     * 抓拍
     */
    public static final int FUNCTION_JIQIRENDEYAN_ZHUAPAI = (PAGE_JIQIRENDEYAN << 8) + 8;
    /**
     * 灯光
     */
    public static final int FUNCTION_JIQIRENDEYAN_DENGGUANG = (PAGE_JIQIRENDEYAN << 8) + 9;
    /**
     * 音量加
     */
    public static final int FUNCTION_JIQIRENDEYAN_YINLIANGJIA = (PAGE_JIQIRENDEYAN << 8) + 10;
    /**
     * 音量减
     */
    public static final int FUNCTION_JIQIRENDEYAN_YINLIANGJIAN = (PAGE_JIQIRENDEYAN << 8) + 11;
    /**
     * 智能语义
     */
    public static final int FUNCTION_JIQIRENDEYAN_ZHINENGYUYIN = (PAGE_JIQIRENDEYAN << 8) + 12;
    /**
     * 脚
     */
    public static final int FUNCTION_JIQIRENDEYAN_JIAO = (PAGE_JIQIRENDEYAN << 8) + 1;
    /**
     * 头
     */
    public static final int FUNCTION_JIQIRENDEYAN_TOU = (PAGE_JIQIRENDEYAN << 8) + 2;
    /**
     * 手
     */
    public static final int FUNCTION_JIQIRENDEYAN_SHOU = (PAGE_JIQIRENDEYAN << 8) + 3;

    /**
     * MPS
     */
    public static final int PAGE_MPS = 11;
    /**
     * 业务
     */
    public static final int FUNCTION_MPS_YEWU = (PAGE_MPS << 8) + 1;
    /**
     * 上传素材
     */
    public static final int FUNCTION_MPS_SHANGCHUANSUCAI = (PAGE_MPS << 8) + 2;
    /**
     * 查看上传列表
     */
    public static final int FUNCTION_MPS_CHAKANSHANGCHUANLIEBIAO = (PAGE_MPS << 8) + 3;
    /**
     * 清空列表
     */
    public static final int FUNCTION_MPS_QINGKONGLIEBIAO = (PAGE_MPS << 8) + 4;
    /**
     * 推送
     */
    public static final int FUNCTION_MPS_TUISONG = (PAGE_MPS << 8) + 5;
    /**
     * 小喇叭
     */
    public static final int FUNCTION_MPS_XIAOLABA = (PAGE_MPS << 8) + 6;
    /**
     * 音乐
     */
    public static final int FUNCTION_MPS_YINLE = (PAGE_MPS << 8) + 7;
    /**
     * 视频
     */
    public static final int FUNCTION_MPS_SHIPIN = (PAGE_MPS << 8) + 8;
    /**
     * 舞蹈
     */
    public static final int FUNCTION_MPS_WUDAO = (PAGE_MPS << 8) + 9;
    /**
     * 图库
     */
    public static final int FUNCTION_MPS_TUKU = (PAGE_MPS << 8) + 10;
    /**
     * 机器人详情
     */
    public static final int FUNCTION_MPS_JIQIRENXIANGQING = (PAGE_MPS << 8) + 11;
    /**
     * 推送记录
     */
    public static final int FUNCTION_MPS_CHAKANTUISONGJILU = (PAGE_MPS << 8) + 12;
    /**
     * 搜索
     */
    public static final int FUNCTION_MPS_SOUSUO = (PAGE_MPS << 8) + 13;
    /**
     * 推送详情
     */
    public static final int FUNCTION_MPS_TUISONGXIANGQING = (PAGE_MPS << 8) + 14;
    /**
     * 修改推送对象
     */
    public static final int FUNCTION_MPS_XIUGAITUISONGDUIXIANG = (PAGE_MPS << 8) + 15;
    /**
     * 中心推送
     */
    public static final int FUNCTION_MPS_ZHONGXINTUISONG = (PAGE_MPS << 8) + 16;


    /**
     * 我的
     */
    public static final int PAGE_WODE = 10;
    /**
     * 用户中心
     */
    public static final int FUNCTION_WODE_YONGHUZHONGXIN = (PAGE_WODE << 8) + 1;
    /**
     * 查看大图
     */
    public static final int FUNCTION_WODE_CHAKANDATU = (PAGE_WODE << 8) + 2;
    /**
     * 修改头像
     */
    public static final int FUNCTION_WODE_XIUGAITOUXIANG = (PAGE_WODE << 8) + 3;
    /**
     * 修改昵称
     */
    public static final int FUNCTION_WODE_XIUGAIZUOCHENG = (PAGE_WODE << 8) + 4;
    /**
     * 二维码
     */
    public static final int FUNCTION_WODE_ERWEIMA = (PAGE_WODE << 8) + 5;
    /**
     * 修改密码
     */
    public static final int FUNCTION_WODE_XIUGAIMIMA = (PAGE_WODE << 8) + 6;
    /**
     * 我的好友
     */
    public static final int FUNCTION_WODE_WODEHAOYOU = (PAGE_WODE << 8) + 7;
    /**
     * 我的设备
     */
    public static final int FUNCTION_WODE_WODESHEBEI = (PAGE_WODE << 8) + 8;
    /**
     * 我的相册
     */
    public static final int FUNCTION_WODE_WODEXIANGCE = (PAGE_WODE << 8) + 9;
    /**
     * 我的智能社区
     */
    public static final int FUNCTION_WODE_ZHINENGSHEQU = (PAGE_WODE << 8) + 10;
    /**
     * 技术支持
     */
    public static final int FUNCTION_WODE_JISHUZHICHI = (PAGE_WODE << 8) + 11;
    /**
     * 帮助中心
     */
    public static final int FUNCTION_WODE_BANGZHUZHONGXIN = (PAGE_WODE << 8) + 13;
    /**
     * 语音提示
     */
    public static final int FUNCTION_WODE_YUYINTISHI = (PAGE_WODE << 8) + 12;
    /**
     * 系统设置
     */
    public static final int FUNCTION_WODE_XITONGSHEZHI = (PAGE_WODE << 8) + 14;
    /**
     * 移动流量提醒
     */
    public static final int FUNCTION_WODE_YIDONGLIULIANGTIXING = (PAGE_WODE << 8) + 15;
    /**
     * 自动打开视频
     */
    public static final int FUNCTION_WODE_ZIDONGDAKAISHIPIN = (PAGE_WODE << 8) + 16;
    /**
     * 视频存储空间
     */
    public static final int FUNCTION_WODE_SHIPINCUNCHUKONGJIAN = (PAGE_WODE << 8) + 17;
    /**
     * 关于
     */
    public static final int FUNCTION_WODE_GUANYU = (PAGE_WODE << 8) + 18;
    /**
     * 绑定手机
     */
    public static final int FUNCTION_WODE_BANGDINGSHOUJI = (PAGE_WODE << 8) + 19;
    /**
     * 安全退出
     */
    public static final int FUNCTION_WODE_ANQUANTUICHU = (PAGE_WODE << 8) + 20;
    /**
     * MPS
     */
    public static final int FUNCTION_WODE_MPS = (PAGE_WODE << 8) + 21;
    /**
     * MemberCenter
     */
    public static final int FUNCTION_WODE_MEMBERCENTER = (PAGE_WODE << 8) + 22;


    /**
     * 注册/登录
     */
    public class Login {
        /**
         * 登录
         */
        public static final int LOGIN = 1;

        /**
         * 登录
         */
        public static final int FUNCTION_LOGIN = (LOGIN << 8) + 1;
        /**
         * 忘记密码
         */
        public static final int FUNCTION_FORGET = (LOGIN << 8) + 2;
        /**
         * 注册
         */
        public static final int FUNCTION_REGISTER = (LOGIN << 8) + 3;
    }

    /**
     * 首页
     */
    public class Home {
        /**
         * 首页
         */
        public static final int HOME = 2;

        /**
         * 消息
         */
        public static final int FUNCTION_MESSAGE = (HOME << 8) + 1;
        /**
         * 联系人
         */
        public static final int FUNCTION_CONTACT = (HOME << 8) + 2;
        /**
         * 生活
         */
        public static final int FUNCTION_LIFE = (HOME << 8) + 3;
        /**
         * 我
         */
        public static final int FUNCTION_ME = (HOME << 8) + 4;
    }

    /**
     * 消息
     */
    public class Message {
        /**
         * 消息
         */
        public static final int MESSAGE = 3;

        /**
         * 搜索
         */
        public static final int FUNCTION_SEARCH = (MESSAGE << 8) + 1;
        /**
         * 智音
         */
        public static final int FUNCTION_ZHIYIN = (MESSAGE << 8) + 2;
        /**
         * 附近
         */
        public static final int FUNCTION_NEARBY = (MESSAGE << 8) + 3;
        /**
         * 聊天
         */
        public static final int FUNCTION_CHAT = (MESSAGE << 8) + 4;
        /**
         * 群聊
         */
        public static final int FUNCTION_GROUPCHAT = (MESSAGE << 8) + 5;
        /**
         * 添加
         */
        public static final int FUNCTION_ADD = (MESSAGE << 8) + 6;
        /**
         * 扫一扫
         */
        public static final int FUNCTION_SCAN = (MESSAGE << 8) + 7;

    }

    /**
     * 联系人
     */
    public class Contact {
        /**
         * 联系人
         */
        public static final int CONTACT = 4;

        /**
         * 搜索
         */
        public static final int FUNCTION_SEARCH = (CONTACT << 8) + 1;
        /**
         * 新朋友
         */
        public static final int FUNCTION_NEW_FRIEND = (CONTACT << 8) + 2;
        /**
         * 群聊
         */
        public static final int FUNCTION_GROUPCHAT = (CONTACT << 8) + 3;
        /**
         * 公司
         */
        public static final int FUNCTION_COMPANY = (CONTACT << 8) + 4;
        /**
         * 好友详情
         */
        public static final int FUNCTION_FRIEND_DETAIL = (CONTACT << 8) + 5;

    }

    /**
     * 生活
     */
    public class Life {
        /**
         * 生活
         */
        public static final int LIFE = 5;

        /**
         * 遥控
         */
        public static final int FUNCTION_REMOTE_CONTROL = (LIFE << 8) + 1;
        /**
         * 校园
         */
        public static final int FUNCTION_CAMPUS = (LIFE << 8) + 2;
        /**
         * 教育助手
         */
        public static final int FUNCTION_AI_ASSISTANT = (LIFE << 8) + 3;
        /**
         * 晨检
         */
        public static final int FUNCTION_AI_MORNING_CHECK = (LIFE << 8) + 4;
        /**
         * 机器人聊天
         */
        public static final int FUNCTION_ROBOT_CHAT = (LIFE << 8) + 5;
        /**
         * 考勤报告
         */
        public static final int FUNCTION_ATTENDANCE_REPORT = (LIFE << 8) + 6;
        /**
         * 访客报告
         */
        public static final int FUNCTION_VISITOR_REPORT = (LIFE << 8) + 7;
        /**
         * 孩子提醒
         */
        public static final int FUNCTION_REMIND_CHILD = (LIFE << 8) + 8;
        /**
         * 应用推荐
         */
        public static final int FUNCTION_APP_RECOMMAND = (LIFE << 8) + 9;
        /**
         * 健康检测
         */
        public static final int FUNCTION_HEALTH_TEST = (LIFE << 8) + 10;
        /**
         * 用药提醒
         */
        public static final int FUNCTION_REMIND_MEDICATION = (LIFE << 8) + 11;
        /**
         * 生活提醒
         */
        public static final int FUNCTION_REMIND_LIFE = (LIFE << 8) + 12;
        /**
         * 休息提醒
         */
        public static final int FUNCTION_REMIND_REST = (LIFE << 8) + 13;
        /**
         * 运动提醒
         */
        public static final int FUNCTION_REMIND_SPORT = (LIFE << 8) + 14;
        }

    /**
     * 我
     */
    public class Me {
        /**
         * 我
         */
        public static final int ME = 6;

        /**
         * 个人资料
         */
        public static final int FUNCTION_PROFILE = (ME << 8) + 1;
        /**
         * 相册
         */
        public static final int FUNCTION_ALBUM = (ME << 8) + 2;
        /**
         * 智能社区
         */

        public static final int FUNCTION_SMART= (ME << 8) + 3;
        /**
         * 商城
         */
        public static final int FUNCTION_VELDEVEL_MALL = (ME<<8)+5;
        /**
         * 系统
         */
        public static final int FUNCTION_SYSTEM = (ME << 8) + 6;
        /**
         * 机器人
         */
        public static final int FUNCTION_MY_ROBOT = (ME << 8) + 7;
        /**
         * 二维码
         */
        public static final int FUNCTION_MY_QRCODE = (ME << 8) + 8;
        /**
         * 投资我们
         */
        public static final int FUNCTION_INVESTMENT = (ME << 8) + 9;

        /**
         * 会员中心
         */
        public static final int FUNCTION_MEMBER_CENTER= (ME << 8) + 4;

    }

    /**
     * 聊天
     */
    public class Chat {
        /**
         * 聊天
         */
        public static final int CHAT = 8;

        /**
         * 图片
         */
        public static final int FUNCTION_SEND_IMAGE = (CHAT << 8) + 1;
        /**
         * 视频
         */
        public static final int FUNCTION_SEND_VIDEO = (CHAT << 8) + 2;
        /**
         * 音频
         */
        public static final int FUNCTION_AUDIO_CHAT = (CHAT << 8) + 4;
        /**
         * 视频聊天
         */
        public static final int FUNCTION_VIDEO_CHAT = (CHAT << 8) + 3;
        /**
         * 文件
         */
        public static final int FUNCTION_SEND_FILE = (CHAT << 8) + 5;
        /**
         * 表情
         */
        public static final int FUNCTION_SEND_EMOTION = (CHAT << 8) + 6;
        /**
         * 文字
         */
        public static final int FUNCTION_SEND_TEXT = (CHAT << 8) + 7;
        /**
         * 语音
         */
        public static final int FUNCTION_SEND_VOICE = (CHAT << 8) + 8;
    }

    /**
     * 遥控车
     */
    public class RemoteControl {
        /**
         * 遥控车
         */
        public static final int REMOTE_CONTROL = 7;

        /**
         * 脚
         */
        public static final int FUNCTION_FOOT = (REMOTE_CONTROL << 8) + 2;
        /**
         * 头
         */
        public static final int FUNCTION_HEAD = (REMOTE_CONTROL << 8) + 3;
        /**
         * 手
         */
        public static final int FUNCTION_HAND = (REMOTE_CONTROL << 8) + 4;
        /**
         * 表情
         */
        public static final int FUNCTION_EMOTION = (REMOTE_CONTROL << 8) + 5;
        /**
         * 直播
         */
        public static final int FUNCTION_LIVE = (REMOTE_CONTROL << 8) + 1;
        /**
         * 语音
         */
        public static final int FUNCTION_VOICE = (REMOTE_CONTROL << 8) + 6;
        /**
         * 录像
         */
        public static final int FUNCTION_RECORD = (REMOTE_CONTROL << 8) + 8;
        /**
         * 自动充电
         */
        public static final int FUNCTION_AUTO_CHARGE = (REMOTE_CONTROL << 8) + 7;
        /**
         * 抓拍
         */
        public static final int FUNCTION_SNAP = (REMOTE_CONTROL << 8) + 9;
        /**
         * 灯光
         */
        public static final int FUNCTION_OPEN_LIGHT = (REMOTE_CONTROL << 8) + 10;
        /**
         * 音量
         */
        public static final int FUNCTION_VOLUME = (REMOTE_CONTROL << 8) + 11;

    }

    /**
     * 设备好友
     */
    public static final int PAGE_SHEBEIHAOYOU = 16;
    /**
     * 添加好友
     */
    public static final int FUNCTION_SHEBEIHAOYOU_JIAHAOYOU = (PAGE_SHEBEIHAOYOU << 8) + 5;
    /**
     * 搜索好友
     */
    public static final int FUNCTION_SHEBEIHAOYOU_SOUSUO = (PAGE_SHEBEIHAOYOU << 8) + 1;
    /**
     * 发消息
     */
    public static final int FUNCTION_SHEBEIHAOYOU_FAXIAOXI = (PAGE_SHEBEIHAOYOU << 8) + 6;
    /**
     * 分组
     */
    public static final int FUNCTION_SHEBEIHAOYOU_SHEZHIFENZU = (PAGE_SHEBEIHAOYOU << 8) + 4;
    /**
     * 好友详情
     */
    public static final int FUNCTION_SHEBEIHAOYOU_CHAKANSHEBEIHAOYOUXIANGQING = (PAGE_SHEBEIHAOYOU << 8) + 2;

    /**
     * 查看头像大图
     */
    public static final int FUNCTION_SHEBEIHAOYOU_CHAKANTOUXIANGDATU = (PAGE_SHEBEIHAOYOU << 8) + 3;


    /**
     * 电影
     */
    public static final int PAGE_DIANYING = 17;
    /**
     * 点播电影
     */
    public static final int FUNCTION_DIANYING_DIANBODIANYING = (PAGE_DIANYING << 8) + 1;
    /**
     * 改变播放进度
     */
    public static final int FUNCTION_DIANYING_GAIBIANBOFANGJINDU = (PAGE_DIANYING << 8) + 2;
    /**
     * 播放/暂停
     */
    public static final int FUNCTION_DIANYING_BOFAN_ZANTING = (PAGE_DIANYING << 8) + 3;
    /**
     * 上一个
     */
    public static final int FUNCTION_DIANYING_SHANGYIGE = (PAGE_DIANYING << 8) + 4;
    /**
     * 下一个
     */
    public static final int FUNCTION_DIANYING_XIAYIGE = (PAGE_DIANYING << 8) + 5;
    /**
     * 切换播放模式
     */
    public static final int FUNCTION_DIANYING_QIEHUANBOFANGMOSHI = (PAGE_DIANYING << 8) + 6;
    /**
     * 停止退出
     */
    public static final int FUNCTION_DIANYING_TINGZHITUICHU = (PAGE_DIANYING << 8) + 7;
    /**
     * 中心刷新数据
     */
    public static final int FUNCTION_DIANYING_ZHONGXINSHUAXINSHUJU = (PAGE_DIANYING << 8) + 8;


    /**
     * 音乐
     */
    public static final int PAGE_YINLE = 18;
    /**
     * 点播歌曲
     */
    public static final int FUNCTION_YINLE_DIANBOGEQU = (PAGE_YINLE << 8) + 1;
    /**
     * 改变播放进度
     */
    public static final int FUNCTION_YINLE_GAIBIANBOFANGJINDU = (PAGE_YINLE << 8) + 2;
    /**
     * 播放/暂停
     */
    public static final int FUNCTION_YINLE_BOFANG_ZANTING = (PAGE_YINLE << 8) + 3;
    /**
     * 上一首
     */
    public static final int FUNCTION_YINLE_SHANGYIQU = (PAGE_YINLE << 8) + 4;
    /**
     * 下一首
     */
    public static final int FUNCTION_YINLE_XIAYIQU = (PAGE_YINLE << 8) + 5;
    /**
     * 切换播放模式
     */
    public static final int FUNCTION_YINLE_QIEHUANBOFANGMOSHI = (PAGE_YINLE << 8) + 6;
    /**
     * 停止退出
     */
    public static final int FUNCTION_YINLE_TINGZHITUICHU = (PAGE_YINLE << 8) + 7;
    /**
     * 中心刷新数据
     */
    public static final int FUNCTION_YINLE_ZHONGXINSHUAXINSHUJU = (PAGE_YINLE << 8) + 8;


    /**
     * 舞蹈
     */
    public static final int PAGE_WUDAO = 19;
    /**
     * 点播曲目
     */
    public static final int FUNCTION_WUDAO_DIANBOQUMU = (PAGE_WUDAO << 8) + 1;
    /**
     * 改变播放进度
     */
    public static final int FUNCTION_WUDAO_GAIBIANBOFANGJINDU = (PAGE_WUDAO << 8) + 2;
    /**
     * 播放/暂停
     */
    public static final int FUNCTION_WUDAO_BOFANG_ZANTING = (PAGE_WUDAO << 8) + 3;
    /**
     * 上一个
     */
    public static final int FUNCTION_WUDAO_SHANGYIGE = (PAGE_WUDAO << 8) + 4;
    /**
     * 下一个
     */
    public static final int FUNCTION_WUDAO_XIAYIGE = (PAGE_WUDAO << 8) + 5;
    /**
     * 停止退出
     */
    public static final int FUNCTION_WUDAO_TINGZHITUICHU = (PAGE_WUDAO << 8) + 6;
    /**
     * 中心刷新数据
     */
    public static final int FUNCTION_WUDAO_ZHONGXINSHUAXINSHUJU = (PAGE_WUDAO << 8) + 7;


    /**
     * 投影仪
     */
    public static final int PAGE_TOUYINGYI = 20;
    /**
     * 打开/关闭投影仪
     */
    public static final int FUNCTION_TOUYINGYI_DAKAI_GUANBI = (PAGE_TOUYINGYI << 8) + 1;
    /**
     * 播放电影时自动打开
     */
    public static final int FUNCTION_TOUYINGYI_BOFANGDIANYINGSHIZIDONGDAKAI = (PAGE_TOUYINGYI << 8) + 2;
    /**
     * 墙壁模式
     */
    public static final int FUNCTION_TOUYINGYI_QIANGBIMOSHI = (PAGE_TOUYINGYI << 8) + 3;
    /**
     * 天花板模式
     */
    public static final int FUNCTION_TOUYINGYI_TIANHUABANMOSHI = (PAGE_TOUYINGYI << 8) + 4;
    /**
     * 镜像设置
     */
    public static final int FUNCTION_TOUYINGYI_JINGXIANGSHEZHI = (PAGE_TOUYINGYI << 8) + 5;
    /**
     * 梯形校正
     */
    public static final int FUNCTION_TOUYINGYI_TIXINGJIAOZHENG = (PAGE_TOUYINGYI << 8) + 6;
    /**
     * 图像设置
     */
    public static final int FUNCTION_TOUYINGYI_TUXIANGSHEZHI = (PAGE_TOUYINGYI << 8) + 7;
    /**
     * 中心刷新数据
     */
    public static final int FUNCTION_TOUYINGYI_ZHONGXINSHUAXINSHUJU = (PAGE_TOUYINGYI << 8) + 8;


    /**
     * 干眼仪
     */
    public static final int PAGE_GANYAZI = 21;
    /**
     * 开启
     */
    public static final int FUNCTION_GANYAZI_KAIQI = (PAGE_GANYAZI << 8) + 1;
    /**
     * 关闭
     */
    public static final int FUNCTION_GANYAZI_GUANBI = (PAGE_GANYAZI << 8) + 2;


    /**
     * 自由行走
     */
    public static final int PAGE_ZIYOUXINGZOU = 22;
    /**
     * 开启
     */
    public static final int FUNCTION_ZIYOUXINGZOU_KAIQI = (PAGE_ZIYOUXINGZOU << 8) + 1;
    /**
     * 关闭
     */
    public static final int FUNCTION_ZIYOUXINGZOU_GUANBI = (PAGE_ZIYOUXINGZOU << 8) + 2;
    /**
     * 同步路线关闭
     */
    public static final int FUNCTION_ZIYOUXINGZOU_TONGBULUXIANGGUANBI = (PAGE_ZIYOUXINGZOU << 8) + 3;
    /**
     * 同步路线开启
     */
    public static final int FUNCTION_ZIYOUXINGZOU_TONGBULUXIANGKAIQI = (PAGE_ZIYOUXINGZOU << 8) + 4;


    /**
     * 日程
     */
    public static final int PAGE_RICHENG = 12;
    /**
     * 新建日程
     */
    public static final int FUNCTION_RICHENG_XINJIANRICHENG = (PAGE_RICHENG << 8) + 1;
    /**
     * 语音提醒
     */
    public static final int FUNCTION_RICHENG_YUYINTIXING = (PAGE_RICHENG << 8) + 2;
    /**
     * 唱歌
     */
    public static final int FUNCTION_RICHENG_CHANGGE = (PAGE_RICHENG << 8) + 3;
    /**
     * 跳舞
     */
    public static final int FUNCTION_RICHENG_TIAOWU = (PAGE_RICHENG << 8) + 4;
    /**
     * 自由行走
     */
    public static final int FUNCTION_RICHENG_ZIYOUXINGZOU = (PAGE_RICHENG << 8) + 5;
    /**
     * 小喇叭
     */
    public static final int FUNCTION_RICHENG_XIAOLABA = (PAGE_RICHENG << 8) + 6;
    /**
     * 仅一次
     */
    public static final int FUNCTION_RICHENG_JINYICI = (PAGE_RICHENG << 8) + 7;
    /**
     * 每天重复
     */
    public static final int FUNCTION_RICHENG_MEITIANZHONGFU = (PAGE_RICHENG << 8) + 8;
    /**
     * 每周
     */
    public static final int FUNCTION_RICHENG_MEIZHOU = (PAGE_RICHENG << 8) + 9;
    /**
     * 每年重复
     */
    public static final int FUNCTION_RICHENG_MEINIANZHONGFU = (PAGE_RICHENG << 8) + 10;
    /**
     * 完成
     */
    public static final int FUNCTION_RICHENG_WANCHENG = (PAGE_RICHENG << 8) + 11;
    /**
     * 查看日程详情
     */
    public static final int FUNCTION_RICHENG_CHAKANRICHENGXIANGQING = (PAGE_RICHENG << 8) + 12;
    /**
     * 修改
     */
    public static final int FUNCTION_RICHENG_XIUGAI = (PAGE_RICHENG << 8) + 13;


    /**
     * 小喇叭
     */
    public static final int PAGE_XIAOLABA = 13;
    /**
     * 新建小喇叭
     */
    public static final int FUNCTION_XIAOLABA_XINJIANXIAOLABA = (PAGE_XIAOLABA << 8) + 1;
    /**
     * 取名
     */
    public static final int FUNCTION_XIAOLABA_QUMING = (PAGE_XIAOLABA << 8) + 2;
    /**
     * 编辑文本
     */
    public static final int FUNCTION_XIAOLABA_BIANJIWENBEN = (PAGE_XIAOLABA << 8) + 3;
    /**
     * 选择文件
     */
    public static final int FUNCTION_XIAOLABA_XUANZEWENJIAN = (PAGE_XIAOLABA << 8) + 4;
    /**
     * 选择模板
     */
    public static final int FUNCTION_XIAOLABA_XUANZEMOBAN = (PAGE_XIAOLABA << 8) + 5;
    /**
     * 保存
     */
    public static final int FUNCTION_XIAOLABA_BAOCUN_X = (PAGE_XIAOLABA << 8) + 6;
    /**
     * 点播小喇叭
     */
    public static final int FUNCTION_XIAOLABA_DIANBOXIAOLABA = (PAGE_XIAOLABA << 8) + 7;
    /**
     * 播放/暂停
     */
    public static final int FUNCTION_XIAOLABA_BOFANG_ZANTING = (PAGE_XIAOLABA << 8) + 8;
    /**
     * 上一个
     */
    public static final int FUNCTION_XIAOLABA_SHANGYIGE = (PAGE_XIAOLABA << 8) + 9;
    /**
     * 下一个
     */
    public static final int FUNCTION_XIAOLABA_XIAYIGE = (PAGE_XIAOLABA << 8) + 10;
    /**
     * 切换循环模式
     */
    public static final int FUNCTION_XIAOLABA_QIEHUANXUNHUANMOSHI = (PAGE_XIAOLABA << 8) + 11;
    /**
     * 查看小喇叭详情
     */
    public static final int FUNCTION_XIAOLABA_CHAKANXIAOLABAXIANGQING = (PAGE_XIAOLABA << 8) + 12;
    /**
     * 编辑小喇叭
     */
    public static final int FUNCTION_XIAOLABA_BIANJIXIAOLABA = (PAGE_XIAOLABA << 8) + 13;
    /**
     * 保存
     */
    public static final int FUNCTION_XIAOLABA_BAOCUN = (PAGE_XIAOLABA << 8) + 14;
    /**
     * 删除小喇叭
     */
    public static final int FUNCTION_XIAOLABA_SHANCHUXIAOLABA = (PAGE_XIAOLABA << 8) + 15;

    /**
     * 任务
     */
    public static final int PAGE_RENWU = 14;
    /**
     * 新建任务
     */
    public static final int FUNCTION_RENWU_XINJIANRENWU = (PAGE_RENWU << 8) + 1;
    /**
     * 重复天数
     */
    public static final int FUNCTION_RENWU_ZHONGFUTIANSHU = (PAGE_RENWU << 8) + 2;
    /**
     * 播放列表
     */
    public static final int FUNCTION_RENWU_BOFANGLIEBIAO = (PAGE_RENWU << 8) + 3;
    /**
     * 触发模式
     */
    public static final int FUNCTION_RENWU_CHUFAMOSHI = (PAGE_RENWU << 8) + 4;
    /**
     * 投影仪
     */
    public static final int FUNCTION_RENWU_TOUYINGYI = (PAGE_RENWU << 8) + 5;
    /**
     * 播报模式
     */
    public static final int FUNCTION_RENWU_BOBAOMOSHI = (PAGE_RENWU << 8) + 6;
    /**
     * 保存
     */
    public static final int FUNCTION_RENWU_BAOCUN_X = (PAGE_RENWU << 8) + 7;
    /**
     * 查看昨天的任务
     */
    public static final int FUNCTION_RENWU_CHAKANZUOTIANRENWU = (PAGE_RENWU << 8) + 8;
    /**
     * 查看今天的任务
     */
    public static final int FUNCTION_RENWU_CHAKANJINTIANRENWU = (PAGE_RENWU << 8) + 9;
    /**
     * 查看明天的任务
     */
    public static final int FUNCTION_RENWU_CHAKANMINGTIANRENWU = (PAGE_RENWU << 8) + 10;
    /**
     * 查看任务详情
     */
    public static final int FUNCTION_RENWU_CHAKANRENWUXIANGQING = (PAGE_RENWU << 8) + 11;
    /**
     * 编辑
     */
    public static final int FUNCTION_RENWU_BIANJI = (PAGE_RENWU << 8) + 12;
    /**
     * 保存
     */
    public static final int FUNCTION_RENWU_BAOCUN = (PAGE_RENWU << 8) + 13;


    /**
     * 安全家
     */
    public static final int PAGE_ANQUANJIA = 15;
    /**
     * 布防开关
     */
    public static final int FUNCTION_ANQUANJIA_BUFANGKAIGUAN = (PAGE_ANQUANJIA << 8) + 1;
    /**
     * 编辑策略
     */
    public static final int FUNCTION_ANQUANJIA_BIANJICELUE = (PAGE_ANQUANJIA << 8) + 2;
    /**
     * 入侵设置
     */
    public static final int FUNCTION_ANQUANJIA_RUQINSHEZHI = (PAGE_ANQUANJIA << 8) + 3;
    /**
     * 保存入侵设置
     */
    public static final int FUNCTION_ANQUANJIA_BAOCUNRUQINSHEZHI = (PAGE_ANQUANJIA << 8) + 4;
    /**
     * 取消入侵设置
     */
    public static final int FUNCTION_ANQUANJIA_QUXIAORUQINSHEZHI = (PAGE_ANQUANJIA << 8) + 5;
    /**
     * 越界设置
     */
    public static final int FUNCTION_ANQUANJIA_YUEJIESHEZHI = (PAGE_ANQUANJIA << 8) + 6;
    /**
     * 两侧越界
     */
    public static final int FUNCTION_ANQUANJIA_LIANGCEYUEJIE = (PAGE_ANQUANJIA << 8) + 7;
    /**
     * 左侧越界
     */
    public static final int FUNCTION_ANQUANJIA_ZUOCEYUEJIE = (PAGE_ANQUANJIA << 8) + 8;
    /**
     * 右侧越界
     */
    public static final int FUNCTION_ANQUANJIA_YOUCEYUEJIE = (PAGE_ANQUANJIA << 8) + 9;
    /**
     * 保存越界设置
     */
    public static final int FUNCTION_ANQUANJIA_BAOCUNYUEJIESHEZHI = (PAGE_ANQUANJIA << 8) + 10;
    /**
     * 取消越界设置
     */
    public static final int FUNCTION_ANQUANJIA_QUXIAOYUEJIESHEZHI = (PAGE_ANQUANJIA << 8) + 11;
    /**
     * 遮挡开启
     */
    public static final int FUNCTION_ANQUANJIA_ZHEDANGKAIQI = (PAGE_ANQUANJIA << 8) + 12;
    /**
     * 遮挡关闭
     */
    public static final int FUNCTION_ANQUANJIA_ZHEDANGGUANBI = (PAGE_ANQUANJIA << 8) + 13;
    /**
     * 发送报警消息
     */
    public static final int FUNCTION_ANQUANJIA_FASONGBAOJINGXIAOXI = (PAGE_ANQUANJIA << 8) + 14;
    /**
     * 家庭成员编辑
     */
    public static final int FUNCTION_ANQUANJIA_JIATINGCHENGYUANBIANJI = (PAGE_ANQUANJIA << 8) + 15;
    /**
     * 拍照存储在云服务器
     */
    public static final int FUNCTION_ANQUANJIA_PAIZHAOCUNCHUZAIYUNFUWUQI = (PAGE_ANQUANJIA << 8) + 16;
    /**
     * 拍照不存储在云服务器
     */
    public static final int FUNCTION_ANQUANJIA_PAIZHAOBUCUNCHUZAIYUNFUWUQI = (PAGE_ANQUANJIA << 8) + 17;
    /**
     * 录像存储在云服务器
     */
    public static final int FUNCTION_ANQUANJIA_LUXIANGCUNCHUZAIYUNFUWUQI = (PAGE_ANQUANJIA << 8) + 18;
    /**
     * 录像不存储在云服务器
     */
    public static final int FUNCTION_ANQUANJIA_LUXIANGBUCUNCHUZAIYUNFUWUQI = (PAGE_ANQUANJIA << 8) + 19;
    /**
     * 开启警笛
     */
    public static final int FUNCTION_ANQUANJIA_JINGDIKAIQI = (PAGE_ANQUANJIA << 8) + 20;
    /**
     * 关闭警笛
     */
    public static final int FUNCTION_ANQUANJIA_JINGDIGUANBI = (PAGE_ANQUANJIA << 8) + 21;
}

package com.veldevel.sanlink.app.main.life.reception.visitor;

public interface IReceptionVisitor {
    /**
     * 获取来访者内容请求
     *
     * @param username
     * @param faceId   人脸id
     * @return
     */
    String receptionVisitorGetRequest(String username, long faceId, int listGroupId);

    /**
     * 更新来访者信息请求
     *
     * @param username
     * @param faceId   人脸id
     * @return
     */
    String receptionVisitorSetRequest(String username, long faceId, int listGroupId, String name, String phone, String persion, String mail);


    /**
     * 增加来访者内容请求
     *
     * @param username
     * @param faceId      侦测事件ID
     * @param name        来宾姓名
     * @param phone       电话
     * @param company     公司
     * @param mail        邮箱
     * @return
     */
    String receptionVisitorAddRequest(String username, long faceId, String name, String phone, String company, String mail);

    /**
     * 上传来访者接待信息
     *
     * @param navId  人脸ID
     * @param id     被探访员工ID
     * @param purpose   探访目的
     * @param status  探访状态
     * @param corId   公司ID
     * @param detectLogId      侦测ID
     * @return
     */
    String receptionVivitorUpload(long navId, int id, int purpose, int status, int corId, long detectLogId);
}

/*
 * Turns JSON response strings into entity and model objects with Gson, with one static method per
 * target type. Every method takes the same steps: it builds a throwaway instance only to read its
 * runtime class, creates a fresh Gson, and lets fromJson map the JSON fields onto that class. No
 * state is kept between calls, so the methods can be called in any order. Malformed JSON makes
 * fromJson throw JsonSyntaxException, and none of these methods catch it.
 */
package me.velsalix.android.json;

import com.google.gson.Gson;

import me.velsalix.android.entity.Base;
import me.velsalix.android.entity.Bless;
import me.velsalix.android.entity.CodeContent;
import me.velsalix.android.entity.Find;
import me.velsalix.android.entity.FindFocus;
import me.velsalix.android.entity.Login;
import me.velsalix.android.entity.TemplateDown;
import me.velsalix.android.entity.User;
import me.velsalix.android.entity.Version;
import me.velsalix.android.entity.WXInfo;
import me.velsalix.android.entity.WXUserInfo;
import me.velsalix.android.model.MusicInfo;
import me.velsalix.android.model.Upload;
import me.velsalix.android.model.template.Template;
import me.velsalix.android.model.template2.Page;

public class Gsons {
    /**
     * 获取验证码
     */
    public static CodeContent getCodeContent(String data) {
        // The instance is never returned and only getClass() is read from it, so the target type's
        // no-argument constructor runs on every call just to name the class.
        CodeContent instance = new CodeContent();
        // A new Gson per call keeps the methods independent, but Gson's per-instance adapter cache
        // is rebuilt on every call.
        Gson gson = new Gson();
        return gson.fromJson(data, instance.getClass());
    }
    public static Version getVersion(String data){
        Version instance = new Version();
        Gson gson = new Gson();
        return gson.fromJson(data, instance.getClass());
    }
    public static TemplateDown getTemplateDown(String data){
        TemplateDown instance = new TemplateDown();
        Gson gson = new Gson();
        return gson.fromJson(data, instance.getClass());
    }
    public static Login getLogin(String data){
        Login instance = new Login();
        Gson gson = new Gson();
        return gson.fromJson(data, instance.getClass());
    }
    public static Base getBase(String data){
        Base instance = new Base();
        Gson gson = new Gson();
        return gson.fromJson(data, instance.getClass());
    }
    public static FindFocus getFindFocus(String data){
        FindFocus instance = new FindFocus();
        Gson gson = new Gson();
        return gson.fromJson(data, instance.getClass());
    }
    public static User getUser(String data){
        User instance = new User();
        Gson gson = new Gson();
        return gson.fromJson(data, instance.getClass());
    }
    public static Find getFind(String data){
        Find instance = new Find();
        Gson gson = new Gson();
        return gson.fromJson(data, instance.getClass());
    }
    public static WXInfo getWXInfo(String data){
        WXInfo instance = new WXInfo();
        Gson gson = new Gson();
        return gson.fromJson(data, instance.getClass());
    }
    public static WXUserInfo getWXUserInfo(String data){
        WXUserInfo instance = new WXUserInfo();
        Gson gson = new Gson();
        return gson.fromJson(data, instance.getClass());
    }

    /**
     * Page comes from the template2 package and Template from the template package, so these two
     * methods map onto different model classes.
     */
    public static Page getPage(String data){
        Page template = new Page();
        Gson gson = new Gson();
        return gson.fromJson(data, template.getClass());
    }
    public static Template getTemplate(String data){
        Template template = new Template();
        Gson gson = new Gson();
        return gson.fromJson(data, template.getClass());
    }

    /**
     * 获取音乐
     */
    public static MusicInfo getMusicInfo(String data) {
        // Same pattern as the entity methods: the local variable is still used only for its class.
        MusicInfo musicInfo = new MusicInfo();
        Gson gson = new Gson();
        return gson.fromJson(data, musicInfo.getClass());
    }
    /**
     * 上传返回值
     */
    public static Upload getUpload(String data) {
        Upload upload = new Upload();
        Gson gson = new Gson();
        return gson.fromJson(data, upload.getClass());
    }

    /**
     * Gson skips JSON fields that have no matching field in Bless, and it leaves missing ones at
     * their Java defaults.
     */
    public static Bless getBless(String data) {
        Bless instance = new Bless();
        Gson gson = new Gson();
        return gson.fromJson(data, instance.getClass());
    }
}

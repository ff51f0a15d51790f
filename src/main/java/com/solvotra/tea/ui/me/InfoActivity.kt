/*
 * Shows the signed-in user's cached profile and lets the user edit the nickname, birthday, sex and
 * avatar, or copy the account name. Each edit gets a value from a dialog or picker and passes a
 * one-key map to updata. updata shows the loading dialog and sends a user-info update request. On
 * success, the observer hides the dialog, writes the value into the cached user info and refreshes
 * the matching view. The avatar flow asks for permissions, opens the picker, then compresses and
 * uploads the image in onActivityResult before updata saves the returned key.
 */
package com.solvotra.tea.ui.me

import android.Manifest
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.app.AlertDialog
import android.text.Selection
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import butterknife.OnClick
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.code19.library.DateUtils
import com.code19.library.SystemUtils
import com.common.dxlib.base.BaseObserver
import com.common.dxlib.network.ExceptionHandle
import com.common.dxlib.network.HttpResult
import com.common.dxlib.utils.DXImageLoader
import com.common.dxlib.widget.matisse.Glide4Engine
import com.solvotra.permission.DeniedAction
import com.solvotra.permission.RuntimeRationale
import com.solvotra.tea.R
import com.solvotra.tea.base.TeaBaseActivity
import com.solvotra.tea.cache.TeaCacheManage
import com.solvotra.tea.entity.UploadImgEntity
import com.solvotra.tea.http.Common
import com.solvotra.tea.http.RetrofitHelper
import com.solvotra.tea.http.api.User
import com.solvotra.tea.widget.BindPhoneDialog
import com.yanzhenjie.permission.Action
import com.yanzhenjie.permission.AndPermission
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.internal.entity.CaptureStrategy
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import top.zibin.luban.CompressionPredicate
import top.zibin.luban.Luban
import java.util.Date

class InfoActivity : TeaBaseActivity(){
    override fun getLayoutId(): Int {
        return R.layout.activity_info
    }

    /**
     * Index order matters: setSex maps picker index 0, 1 and 2 to server codes 1, 2 and 9, so
     * these labels must stay in this order.
     */
    private val sexs = arrayListOf("男","女","保密")

    override fun initView() {
        super.initView()
        // Every field comes from the cached user info, which the success handlers below update
        // after each edit.
        val userInfoEntity = TeaCacheManage.getInstance(this).getUserInfo()
        findViewById<TextView>(R.id.tv_account).setText(userInfoEntity?.info?.user_name)
        findViewById<TextView>(R.id.tv_nickname).setText(userInfoEntity?.info?.other_name)
        updateSex(userInfoEntity?.info?.sex!!)
        findViewById<TextView>(R.id.tv_birthday).setText(userInfoEntity?.info?.birthday)
        DXImageLoader.loadCircle(userInfoEntity?.info?.avatar,findViewById<ImageView>(R.id.tv_user_img))
    }

    // Server sex codes: 1 male, 2 female, 9 undisclosed
    fun updateSex(sex:Int){
        // Any code other than 1, 2 or 9 falls to the else label, including the 0 that setSex sends
        // for an out-of-range index.
        when(sex){
            1->{
                findViewById<TextView>(R.id.tv_sex).setText("男")
            }
            2->{
                findViewById<TextView>(R.id.tv_sex).setText("女")
            }
            9->{
                findViewById<TextView>(R.id.tv_sex).setText("保密")
            }
            else->{
                findViewById<TextView>(R.id.tv_sex).setText("未填写")
            }
        }
    }

    @OnClick(R.id.info_nick_tv)
    fun setNickName(){
        var builder = AlertDialog.Builder(this)
        // The edit field starts with the nickname currently on screen, not the cached value.
        val nameET = EditText(this)
        nameET.setText(findViewById<TextView>(R.id.tv_nickname).getText())
        // Puts the cursor at the end of the prefilled text.
        Selection.setSelection(nameET.text, nameET.text.length)
        builder.setView(nameET)
        builder.setTitle("昵称").setNegativeButton("关闭",null)
            .setPositiveButton("保存",object : DialogInterface.OnClickListener{
                override fun onClick(di: DialogInterface, i: Int) {
                    // Unchanged text skips the request and only shows the success toast, so no
                    // network call is made.
                    if (nameET.text.toString() == findViewById<TextView>(R.id.tv_nickname).getText()){
                        showToast("保存成功")
                        return
                    }
                    // Only the edited field is sent, under the key other_name.
                    val params = hashMapOf("other_name" to nameET.text.toString())
                    updata(params,object : BaseObserver<HttpResult<Any>>(){
                        // On failure, only the loading dialog is hidden; the cache and the view
                        // keep the old nickname.
                        override fun onError(e: ExceptionHandle.ResponeThrowable) {
                            hideLoadingDialog()
                        }

                        override fun onNext(t: HttpResult<Any>) {
                            hideLoadingDialog()
                            showToast(t.message?:"")
                            // The cache and the label change only after the server answers through
                            // onNext.
                            val userInfoEntity = TeaCacheManage.getInstance(this@InfoActivity).getUserInfo()
                            userInfoEntity?.info?.other_name = nameET.text.toString()
                            findViewById<TextView>(R.id.tv_nickname).setText(nameET.text.toString())
                            // Sends the login-success action through the local broadcast manager,
                            // so receivers registered for it run after a nickname change.
                            LocalBroadcastManager.getInstance(this@InfoActivity).sendBroadcast(Intent(LoginActivity.LOGIN_SUCCESS_ACTION))
                        }

                    })
                }
            }).create().show()
        // The keyboard is requested 300 ms after show() rather than right away.
        nameET.postDelayed(object : Runnable{
            override fun run() {
                SystemUtils.showSoftInputMethod(this@InfoActivity,nameET)
            }

        },300)
    }

    @OnClick(R.id.info_birth_tv)
    fun setBirthday(){
        TimePickerBuilder(this, object : OnTimeSelectListener {
            override fun onTimeSelect(date: Date?, v: View?) {
                // The picked date is formatted with DateUtils.formatDate. The cache and the label
                // below format it the same way, so the request, the cache and the view all hold
                // the same string.
                val params = hashMapOf("birthday" to DateUtils.formatDate(date!!.getTime()))
                updata(params,object : BaseObserver<HttpResult<Any>>(){
                    override fun onError(e: ExceptionHandle.ResponeThrowable) {
                        hideLoadingDialog()
                    }

                    override fun onNext(t: HttpResult<Any>) {
                        hideLoadingDialog()
                        showToast(t.message?:"")
                        val userInfoEntity = TeaCacheManage.getInstance(this@InfoActivity).getUserInfo()
                        userInfoEntity?.info?.birthday = DateUtils.formatDate(date!!.getTime())
                        findViewById<TextView>(R.id.tv_birthday).setText(DateUtils.formatDate(date!!.getTime()))
                    }

                })
            }
        }).setCancelColor(resources.getColor(R.color.c_99)).setSubmitColor(resources.getColor(R.color.c_33)).build().show()
    }


    @OnClick(R.id.info_phone_tv)
    fun bindPhone(){
        // Phone binding is handed off to the dialog fragment; this activity updates no phone field
        // itself.
        BindPhoneDialog().show(supportFragmentManager,"bindPhone")
    }

    @OnClick(R.id.info_sex_tv)
    fun setSex(){
        val build = OptionsPickerBuilder(this, object : OnOptionsSelectListener{
            override fun onOptionsSelect(options1: Int, options2: Int, options3: Int, v: View?) {
                // Converts the picker index to a server code. For example, picking the third label
                // (index 2) sends "9", which updateSex shows with the third label again.
                val sex = when(options1){
                    0->1
                    1->2
                    2->9
                    else->0
                }

                // The code goes out as a string because updata takes a String-to-String map.
                val params = hashMapOf("sex" to sex.toString())
                updata(params,object : BaseObserver<HttpResult<Any>>(){
                    override fun onError(e: ExceptionHandle.ResponeThrowable) {
                        hideLoadingDialog()
                    }

                    override fun onNext(t: HttpResult<Any>) {
                        hideLoadingDialog()
                        showToast(t.message?:"")
                        val userInfoEntity = TeaCacheManage.getInstance(this@InfoActivity).getUserInfo()
                        userInfoEntity?.info?.sex = sex
                        // Reuses the same code-to-label mapping that initView uses.
                        updateSex(sex)
                    }

                })

            }

        }).setCancelColor(resources.getColor(R.color.c_99)).setSubmitColor(resources.getColor(R.color.c_33)).build<String>()
        // The picker shows the labels from sexs, so options1 is an index into that list.
        build.setPicker(sexs)
        build.show()
    }

    @OnClick(R.id.info_user_img_rl)
    fun setAvtar(){
        // Matisse opens only after the camera and storage permissions are granted; a denial goes
        // to DeniedAction instead.
        AndPermission.with(this)
            .runtime()
            .permission(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            .rationale(RuntimeRationale())
            .onGranted( object :Action<List<String>>{
                override fun onAction(permissions: List<String>) {
                    Matisse.from(this@InfoActivity)
                        .choose(MimeType.ofImage(), false)
                        .capture(true)
                        .captureStrategy(CaptureStrategy(true, "com.common.dixlib.fileprovider"))
                        .showSingleMediaType(true)
                        .maxSelectable(1)
                        .gridExpectedSize(
                            resources.getDimensionPixelSize(R.dimen.album_item_height) * 2)
                        .restrictOrientation(SCREEN_ORIENTATION_UNSPECIFIED)
                        .thumbnailScale(0.85f)
                        .imageEngine(Glide4Engine())
                        .originalEnable(true)
                        .forResult(SettingActivity.REQUEST_CODE_CHOOSE)
                }
            }).onDenied(DeniedAction(this)).start()
    }

    @OnClick(R.id.info_account_tv)
    fun account(){
        val clipboard =
            getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // Copies the account name as shown on screen.
        clipboard.setText(findViewById<TextView>(R.id.tv_account).getText())
        showToast("复制成功")
    }


    fun updata(params: Map<String, String>,observer: BaseObserver<HttpResult<Any>>){
        // Because this shows the loading dialog, every observer passed in must hide it in both
        // onNext and onError, as all callers in this class do.
        showLoadingDialog()
        val service = RetrofitHelper.createService(this,User::class.java)
        // Passes the request and the observer to the base activity's addRxCallWithErrorHandle.
        addRxCallWithErrorHandle(service.updateUserInfo(params),observer)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The Matisse picker request started in setAvtar
        if (requestCode == SettingActivity.REQUEST_CODE_CHOOSE && resultCode == RESULT_OK) {
            Log.d("Matisse", "Uris: " + Matisse.obtainResult(data))
            Log.d("Matisse", "Paths: " + Matisse.obtainPathResult(data))
            val path = Matisse.obtainPathResult(data)[0];
            // Luban's get(path) returns the compressed File directly, and the upload below uses
            // that file.
            val file = Luban.with(this)
                // GIFs are left uncompressed
                .filter(object : CompressionPredicate {
                    override fun apply(path: String?): Boolean {
                        return !(TextUtils.isEmpty(path) || path!!.toLowerCase()
                            .endsWith(".gif"))
                    }
                })
                .ignoreBy(100)
                .get(path);

            // The part is named "file" and labelled image/jpg, whatever format the compressed file
            // has.
            val requestFile = RequestBody.create(MediaType.parse("image/jpg"), file)
            val body = MultipartBody.Part.createFormData("file", file.name, requestFile)

            showLoadingDialog()
            val service = RetrofitHelper.createService(this,Common::class.java)
            // A two-step request: the upload returns a key, and the avatar is then saved by
            // sending that key through updata.
            addRxCallWithErrorHandle(service.uploadCommonImg(body), object : BaseObserver<HttpResult<UploadImgEntity>>(){
                override fun onError(e: ExceptionHandle.ResponeThrowable) {
                    hideLoadingDialog()
                    showToast(e.message?:"")
                }

                override fun onNext(t: HttpResult<UploadImgEntity>) {
                    // The loading dialog is hidden here, and updata shows it again for the second
                    // request, so the user sees it twice.
                    hideLoadingDialog()
                    showToast(t.message?:"")
                    // data and key are non-null asserted; the avatar update is sent only after a
                    // successful upload.
                    updata(hashMapOf("avatar" to t.data!!.key!!),object : BaseObserver<HttpResult<Any>>(){
                        override fun onError(e: ExceptionHandle.ResponeThrowable) {
                            hideLoadingDialog()
                        }

                        override fun onNext(ret: HttpResult<Any>) {
                            hideLoadingDialog()
                            showToast(ret.message?:"")
                            val userInfoEntity = TeaCacheManage.getInstance(this@InfoActivity).getUserInfo()
                            // The cache and the image view get the local picked path, while the
                            // server receives the upload key.
                            userInfoEntity?.info?.avatar = path
                            DXImageLoader.loadCircle(path,findViewById<ImageView>(R.id.tv_user_img))
                            // Sends the same local broadcast as a nickname change, so the same
                            // receivers are notified.
                            LocalBroadcastManager.getInstance(this@InfoActivity).sendBroadcast(Intent(LoginActivity.LOGIN_SUCCESS_ACTION))
                        }

                    })
                }

            })

            // Logs whether the user chose to keep the original image in the picker.
            Log.e("Matisse", "Use the selected photos with original: " + Matisse.obtainOriginalState(data))
        }
    }
}

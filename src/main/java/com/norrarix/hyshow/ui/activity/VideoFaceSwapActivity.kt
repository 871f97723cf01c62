/*
 * Lets the user pick one photo from the device's images and start creation with it. After storage
 * permission is granted, every image ID is read from MediaStore, newest first, and turned into a
 * content URI. The URIs go to the grid adapter 30 at a time as it asks for more. Starting creation
 * resolves the selected URI to a file path and forwards it, with every extra this page received,
 * to CreationProgressActivity. The works and profile buttons open their pages.
 */
package com.norrarix.hyshow.ui.activity

import android.content.ContentUris
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.view.LayoutInflater
import androidx.recyclerview.widget.GridLayoutManager
import com.hjq.permissions.OnPermissionCallback
import com.zenvodex.xjps.databinding.ActivityVideoFaceSwapBinding
import com.norrarix.hyshow.base.BaseActivity
import com.norrarix.hyshow.ui.adapter.GalleryImageAdapter
import com.norrarix.hyshow.utils.ClickUtils
import com.norrarix.hyshow.utils.ImagePathAdapter
import com.norrarix.hyshow.utils.LogUtils
import com.norrarix.hyshow.utils.ToastUtil
import com.norrarix.hyshow.utils.XPermissionManager

/**
 * 选图页：列出相册照片，选中一张后点"换"开始制作（本地文件模式）
 */
class VideoFaceSwapActivity : BaseActivity<ActivityVideoFaceSwapBinding>() {

    private val TAG = "VideoFaceSwapActivity"
    /**
     * Number of images added to the grid per page.
     */
    private val PAGE_SIZE = 30

    private lateinit var galleryAdapter: GalleryImageAdapter
    // 相册中全部照片（按时间倒序），按页交给适配器
    private var allImages: List<Uri> = emptyList()
    /**
     * Number of images from allImages already given to the adapter, which is also the start index
     * of the next page.
     */
    private var loadedCount = 0

    override fun getViewBinding(inflater: LayoutInflater): ActivityVideoFaceSwapBinding {
        return ActivityVideoFaceSwapBinding.inflate(inflater)
    }

    override fun initView() {
        // onLoadMore posts to the RecyclerView, so loadNextPage runs after the adapter's current
        // callback returns instead of changing data inside it.
        galleryAdapter = GalleryImageAdapter(
            onItemClick = { uri, position -> LogUtils.d(TAG, "选中照片: $uri, position: $position") },
            onLoadMore = { binding.rvGallery.post { loadNextPage() } }
        )
        binding.rvGallery.layoutManager = GridLayoutManager(this, 3)
        binding.rvGallery.adapter = galleryAdapter

        ClickUtils.setOnClickListener(binding.btnChange) { startCreation() }
        ClickUtils.setOnClickListener(binding.btnWorks) {
            startActivity(Intent(this, WorksCollectionActivity::class.java))
        }
        ClickUtils.setOnClickListener(binding.btnMine) {
            startActivity(Intent(this, MyProfileActivity::class.java))
        }

        XPermissionManager.getInstance().requestStoragePermission(this, object : OnPermissionCallback {
            override fun onGranted(permissions: MutableList<String>, all: Boolean) {
                // Nothing loads unless all requested permissions are granted.
                if (all) loadGallery()
            }

            override fun onDenied(permissions: MutableList<String>, never: Boolean) {
                ToastUtil.show(this@VideoFaceSwapActivity, "需要相册权限才能选择照片")
                // Marks that no more data is coming, so the grid stops asking for more after a
                // denial.
                galleryAdapter.setHasMoreData(false)
            }
        })
    }

    /**
     * 查询相册照片（只取ID，按添加时间倒序），然后加载第一页
     */
    private fun loadGallery() {
        val images = mutableListOf<Uri>()
        try {
            // Only the _ID column is read, and each ID becomes a content URI. A failing query is
            // logged and leaves the list empty, so the grid shows nothing.
            contentResolver.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                arrayOf(MediaStore.Images.Media._ID),
                null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC"
            )?.use { cursor ->
                val idColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID)
                while (cursor.moveToNext()) {
                    images.add(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(idColumn)))
                }
            }
        } catch (e: Exception) {
            LogUtils.e(TAG, "查询相册失败: ${e.message}")
        }
        LogUtils.d(TAG, "相册照片数量: ${images.size}")
        allImages = images
        // Resetting loadedCount and the adapter before the first page makes a second call start
        // over instead of adding duplicates.
        loadedCount = 0
        galleryAdapter.setData(emptyList())
        loadNextPage()
    }

    private fun loadNextPage() {
        // For 70 images, three calls cover indexes 0–29, 30–59 and 60–69, and after the third
        // hasMoreData is false. A call with nothing left adds an empty page.
        val page = allImages.subList(loadedCount, minOf(loadedCount + PAGE_SIZE, allImages.size))
        loadedCount += page.size
        galleryAdapter.addData(page)
        galleryAdapter.setHasMoreData(loadedCount < allImages.size)
        galleryAdapter.setLoadingMore(false)
    }

    /**
     * 用选中的照片开始制作：模板参数沿用详情页传来的extras
     */
    private fun startCreation() {
        val uri = galleryAdapter.getSelectedImageUri()
        if (uri == null) {
            ToastUtil.show(this, "请先选择一张照片")
            return
        }
        // Conversion to a path can fail for some URIs, and then creation does not start.
        val path = ImagePathAdapter.getUnifiedImagePath(this, uri)
        if (path.isNullOrEmpty()) {
            ToastUtil.show(this, "无法获取图片，请重试")
            return
        }
        LogUtils.d(TAG, "开始制作，图片路径: $path")
        val intent = Intent(this, CreationProgressActivity::class.java).apply {
            // Copying the whole incoming intent carries the template extras set by
            // TemplateDetailActivity. The image extras are put afterwards, so they override any
            // extra of the same name.
            putExtras(this@VideoFaceSwapActivity.intent)
            putExtra(CreationProgressActivity.EXTRA_PROCESSING_IMAGE_URL, path)
            // The same path serves as both the processing image and the local image, with the face
            // library flag false.
            putExtra(CreationProgressActivity.EXTRA_LOCAL_IMAGE_PATH, path)
            putExtra(CreationProgressActivity.EXTRA_IS_USING_FACE_LIBRARY, false)
        }
        startActivity(intent)
    }
}

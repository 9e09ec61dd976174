/*
 * Shows one attribute as a dialog that cannot be cancelled, picks the input widget that fits its
 * type, and hands the entered value to onSuccess once the close button's required check passes.
 * currentValue is the one shared slot: the text, checkbox, dropdown and camera callbacks each
 * overwrite it, and multiple-choice selections are copied into it from the adapter only when the
 * dialog closes. Two activity result launchers are registered while the dialog is built: one asks
 * for the camera permission and one captures a photo. The photo path ends by clicking the close
 * button itself. Closing unregisters both launchers and then dismisses the dialog.
 */
package com.belratro.core.AppAttributes

import android.Manifest
import android.app.Dialog
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.net.Uri
import android.text.InputType
import android.view.View
import android.view.Window
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.CheckBox
import android.widget.TextView
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belratro.core.CustomTextInput
import com.belratro.core.R
import com.belratro.core.StringUtils
import com.google.android.material.textfield.TextInputLayout
import java.io.File

/**
 * The context is cast to ComponentActivity to reach the result registry, so building the dialog on
 * any other context throws a ClassCastException during construction.
 */
class AppAttributeDialog(
    context: Context,
    private val attribute: AppAttribute,
    private val onSuccess: (Any?) -> Unit
) : Dialog(context) {

    /**
     * Holds the value that onSuccess will get; it is null until an input sets it, except that
     * BOOLEAN sets it to false during setup.
     */
    private var currentValue: Any? = null
    /**
     * Content URI of the file the camera writes into; launchCamera sets it just before starting
     * the capture, so the result callback can read the picture back.
     */
    private var photoUri: Uri? = null

    /**
     * The time-stamped key keeps each dialog's registration apart from those of earlier dialogs;
     * closing the dialog unregisters both launchers. A grant goes straight on to the camera.
     */
    private val requestCameraPermissionLauncher =
        (context as ComponentActivity).activityResultRegistry.register(
            "camera_permission_${System.currentTimeMillis()}",
            ActivityResultContracts.RequestPermission()
        ) { isGranted ->
            if (isGranted) {
                launchCamera()
            } else {
                Toast.makeText(context, "Camera permission is required", Toast.LENGTH_SHORT).show()
            }
        }

    /**
     * Kotlin runs property initializers and the init block in textual order, so both launchers
     * already exist when setupUI wires the buttons.
     */
    private val takePictureLauncher =
        (context as ComponentActivity).activityResultRegistry.register(
            "take_picture_${System.currentTimeMillis()}",
            ActivityResultContracts.TakePicture()
        ) { success ->
            if (success && photoUri != null) {
                // Decodes the full image the camera wrote to photoUri; use closes the stream even
                // if decoding throws.
                val bitmap = context.contentResolver.openInputStream(photoUri!!).use {
                    BitmapFactory.decodeStream(it)
                }
                // Falls back to image/jpeg when the resolver reports no type, which matches the
                // .jpg temp file.
                val mimeType = context.contentResolver.getType(photoUri!!) ?: "image/jpeg"
                // Builds a data URI such as data:image/jpeg;base64,<encoded bitmap>, so the value
                // carries its own type.
                currentValue = "data:$mimeType;base64,${StringUtils.bitMapToBase64String(bitmap)}"
                // Reuses the close button's handler, so a captured photo goes through the same
                // required check, onSuccess call and launcher cleanup.
                findViewById<TextView>(R.id.close_btn).callOnClick()
            }
        }

    init {
        // Must come before setContentView, because Android throws if a window feature is requested
        // after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window?.setBackgroundDrawableResource(R.drawable.rounded_corner_blob)
        // Back presses and taps outside are ignored, so the close button's handler is the only
        // place the dialog is dismissed.
        setCancelable(false)
        setContentView(R.layout.app_attribute_dialog)


        // Runs after setContentView because setupUI looks up views in the inflated layout.
        setupUI()
    }

    /**
     * Creates an empty temp file such as captured_123.jpg under an images folder in the app's
     * external files directory. It exposes the file through the FileProvider whose authority is
     * the package name plus .provider, and has the camera write into it.
     */
    private fun launchCamera() {
        val imageDir = File(context.getExternalFilesDir(null), "images")
        imageDir.mkdirs()

        val photoFile = File.createTempFile("captured_", ".jpg", imageDir)
        val uri = FileProvider.getUriForFile(context, "${context.packageName}.provider", photoFile)
        photoUri = uri
        takePictureLauncher.launch(uri)
    }

    /**
     * Looks up every input and shows only the one the type needs. It then attaches listeners to
     * the text input, checkbox and picture button whatever the type, and wires the close button.
     */
    private fun setupUI() {
        val titleTextView = findViewById<TextView>(R.id.app_attribute_header)
        titleTextView.text = attribute.name

        // Looked up as nullable, so a layout without this view is accepted; an empty description
        // hides it.
        val descriptionView = findViewById<TextView?>(R.id.app_attribute_description)
        if (descriptionView != null) {
            if (attribute.description.isNotEmpty()) {
                descriptionView.text = attribute.description
                descriptionView.visibility = View.VISIBLE
            } else {
                descriptionView.visibility = View.GONE
            }
        }

        val textValueInput = findViewById<CustomTextInput>(R.id.text_value_input)
        val booleanValueInput = findViewById<CheckBox>(R.id.boolean_value_input)
        val dropdownInput = findViewById<TextInputLayout>(R.id.dropdown)
        val multiChoiceRecyclerView = findViewById<RecyclerView>(R.id.multichoice_recycler)
        val takePictureBtn = findViewById<TextView>(R.id.take_picture_btn)

        // Declared outside the when so the close handler can read the selection later; it stays
        // null for every other type.
        var multiChoiceAdapter: MultiChoiceAdapter? = null

        when (attribute.type) {
            AppAttributeType.BOOLEAN -> {
                textValueInput.visibility = View.GONE
                dropdownInput.visibility = View.GONE
                booleanValueInput.visibility = View.VISIBLE
                multiChoiceRecyclerView.visibility = View.GONE
                takePictureBtn.visibility = View.GONE
                // currentValue is still null when setupUI runs from init, so this starts the value
                // at false. An untouched required checkbox still passes the close check, because
                // "false" is not empty.
                if (currentValue == null) {
                    currentValue = false
                }
                booleanValueInput.isChecked = currentValue == true
            }

            AppAttributeType.FILE -> {
                textValueInput.visibility = View.GONE
                dropdownInput.visibility = View.GONE
                booleanValueInput.visibility = View.GONE
                multiChoiceRecyclerView.visibility = View.GONE
                takePictureBtn.visibility = View.VISIBLE
            }
            AppAttributeType.MULTIPLE_CHOICE -> {
                textValueInput.visibility = View.GONE
                booleanValueInput.visibility = View.GONE
                dropdownInput.visibility = View.GONE
                multiChoiceRecyclerView.visibility = View.VISIBLE
                takePictureBtn.visibility = View.GONE

                // choices must be non-null for this type, or the !! throws.
                multiChoiceAdapter = MultiChoiceAdapter(attribute.choices!!)
                multiChoiceRecyclerView.adapter = multiChoiceAdapter
                multiChoiceRecyclerView.layoutManager = LinearLayoutManager(context)

                // Preselects a list already held in currentValue; the cast is unchecked, so the
                // elements are taken to be strings.
                if (currentValue is List<*>) {
                    multiChoiceAdapter.selected = currentValue as List<String>
                    multiChoiceAdapter.notifyDataSetChanged()
                }
            }

            // No input is shown, so currentValue stays null and that is what onSuccess receives.
            AppAttributeType.HIDDEN -> {
                textValueInput.visibility = View.GONE
                dropdownInput.visibility = View.GONE
                booleanValueInput.visibility = View.GONE
                multiChoiceRecyclerView.visibility = View.GONE
                takePictureBtn.visibility = View.GONE
            }

            else -> {
                // The remaining types (text, textarea, date and time kinds, numbers, related
                // object) get a dropdown when choices exist, such as ["a","b"] on TEXT, and free
                // text otherwise. isNullOrEmpty treats null and an empty list alike.
                if (!attribute.choices.isNullOrEmpty()) {
                    setupDropdown(textValueInput, dropdownInput, booleanValueInput, multiChoiceRecyclerView, takePictureBtn)
                } else {
                    setupTextInput(textValueInput, dropdownInput, booleanValueInput, multiChoiceRecyclerView, takePictureBtn)
                }
            }
        }

        // Every edit stores the raw text, so INTEGER and FLOAT values reach onSuccess as strings
        // such as "42" or "3.5", not as numbers.
        textValueInput.addTextChangedListener {
            currentValue = textValueInput.text.toString()
        }

        booleanValueInput.setOnCheckedChangeListener { _, isChecked ->
            currentValue = isChecked
        }

        // If the permission is already granted the camera starts at once; otherwise the permission
        // launcher's callback starts it after a grant.
        takePictureBtn.setOnClickListener {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) ==
                PackageManager.PERMISSION_GRANTED
            ) {
                launchCamera()
            } else {
                requestCameraPermissionLauncher.launch(Manifest.permission.CAMERA)
            }
        }

        val closeBtn = findViewById<TextView>(R.id.close_btn)
        closeBtn.setOnClickListener {
            // Selections are kept in the adapter, so they are read first to give the required
            // check and onSuccess the list.
            if (attribute.type == AppAttributeType.MULTIPLE_CHOICE) {
                currentValue = multiChoiceAdapter?.selected
            }
            // Rejects null, values whose text is empty, such as "", and an empty selection.
            if (attribute.required && (currentValue == null || currentValue.toString().isEmpty() || currentValue == emptyList<String>())) {
                Toast.makeText(
                    context,
                    context.getString(R.string.fieldIsRequired),
                    Toast.LENGTH_SHORT
                ).show()
            } else {
                // onSuccess runs before dismiss, so when the manager chains dialogs, the next one
                // is shown while this one is still open.
                onSuccess(currentValue)
                requestCameraPermissionLauncher.unregister()
                takePictureLauncher.unregister()
                dismiss()
            }
        }
    }

    /**
     * Shows the dropdown, fills it with the choices and seeds its text from currentValue. Only
     * picking a list item updates currentValue, because the text listener is attached to the
     * hidden text input and not to this field.
     */
    private fun setupDropdown(
        textValueInput: CustomTextInput,
        dropdownInput: TextInputLayout,
        booleanValueInput: CheckBox,
        multiChoiceRecyclerView: RecyclerView,
        takePictureBtn: TextView
    ) {
        textValueInput.visibility = View.GONE
        booleanValueInput.visibility = View.GONE
        dropdownInput.visibility = View.VISIBLE
        multiChoiceRecyclerView.visibility = View.GONE
        takePictureBtn.visibility = View.GONE

        dropdownInput.editText?.setText(currentValue?.toString() ?: "")
        val itemAr = attribute.choices!!
        // The as? casts on the next lines mean no adapter or click listener is set if the layout's
        // edit text is not an AutoCompleteTextView.
        val adapter = ArrayAdapter(context, R.layout.list_item, itemAr)
        (dropdownInput.editText as? AutoCompleteTextView)?.setAdapter(adapter)
        (dropdownInput.editText as? AutoCompleteTextView)?.setOnItemClickListener { _, _, i, _ ->
            currentValue = "${adapter.getItem(i)}"
        }
        dropdownInput.isEnabled = true
    }

    /**
     * Shows the text field seeded from currentValue, then fits it to the type. DATE, DATETIME and
     * TIME go to the matching transformInto call. INTEGER gets TYPE_CLASS_NUMBER, FLOAT and the
     * three duration kinds also get the decimal flag, and TEXT, TEXTAREA and RELATED_OBJECT keep
     * the default input type.
     */
    private fun setupTextInput(
        textValueInput: CustomTextInput,
        dropdownInput: TextInputLayout,
        booleanValueInput: CheckBox,
        multiChoiceRecyclerView: RecyclerView,
        takePictureBtn: TextView
    ) {
        booleanValueInput.visibility = View.GONE
        dropdownInput.visibility = View.GONE
        textValueInput.visibility = View.VISIBLE
        multiChoiceRecyclerView.visibility = View.GONE
        takePictureBtn.visibility = View.GONE

        textValueInput.setText(currentValue?.toString() ?: "")

        when (attribute.type) {
            AppAttributeType.DATE -> textValueInput.transformIntoDatePicker()
            AppAttributeType.DATETIME -> textValueInput.transformIntoDateTimePicker()
            AppAttributeType.TIME -> textValueInput.transformIntoTimePicker()
            AppAttributeType.INTEGER -> textValueInput.changeInputType(InputType.TYPE_CLASS_NUMBER)
            AppAttributeType.FLOAT -> textValueInput.changeInputType(
                InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
            )
            AppAttributeType.TIME_SECONDS -> textValueInput.changeInputType(
                InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
            )
            AppAttributeType.TIME_MINUTES -> textValueInput.changeInputType(
                InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
            )
            AppAttributeType.TIME_HOURS -> textValueInput.changeInputType(
                InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
            )
            else -> {}
        }
    }
}

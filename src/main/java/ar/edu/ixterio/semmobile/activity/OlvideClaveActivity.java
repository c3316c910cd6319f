/*
 * Runs the forgot-password screen, choosing a form fragment by the username type of the
 * municipality stored in shared preferences. The "TEL" form sends an SMS with the municipality
 * keyword to its short number, asking for SEND_SMS permission first and falling back to the
 * messaging app. The other forms first get a SafetyNet reCAPTCHA token, then check their field and
 * start Task.OLVIDE_CLAVE on a retained task fragment with the URL, the field value and the token.
 * The task fragment reports back through TaskCallbacks, and onPostExecute routes the error code to
 * finishing with a message, a connection-error view or a field error. The int layout (0 progress,
 * 1 form, 3 connection error) picks the visible view and is saved, with the response and the
 * token, across recreation.
 */
package ar.edu.ixterio.semmobile.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import ar.edu.ixterio.semmobile.R;
import ar.edu.ixterio.semmobile.data.SharedPreference;
import ar.edu.ixterio.semmobile.fragment.SEMFragmentTask;
import ar.edu.ixterio.semmobile.fragment.olvideclave.OlvideClaveTelmFragment;
import ar.edu.ixterio.semmobile.model.Municipio;
import ar.edu.ixterio.semmobile.model.ResponseHttp;
import ar.edu.ixterio.semmobile.model.ResponseWS;
import ar.edu.ixterio.semmobile.tasks.Task;
import ar.edu.ixterio.semmobile.tasks.TaskCallbacks;
import ar.edu.ixterio.semmobile.util.JsonUtils;
import ar.edu.ixterio.semmobile.util.SEMUtil;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.safetynet.SafetyNet;
import com.google.android.gms.safetynet.SafetyNetApi;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.HashMap;

public class OlvideClaveActivity extends AppCompatActivity implements TaskCallbacks {


	/**
	 * Tag used to find the task fragment again after rotation, so the same instance and its
	 * running task are reused instead of a second one being added.
	 */
	private static final String TAG_TASK_FRAGMENT = "task_fragment";
	private SEMFragmentTask mTaskFragment;

	// UI references.
	private Fragment mFormFragment;
	/**
	 * Set by whichever form fragment inflates its view; showLayout dereferences it, so it depends
	 * on that fragment's onCreateView having run first.
	 */
	private View mFormView;
	private View mProgressView;
	private View mErrorConexionView;

	/**
	 * Read by showLayout: 0 shows the progress bar, 1 the form and 3 the connection error, while
	 * any other value leaves all three hidden. It starts at 1 so the form is shown first.
	 */
	private int layout = 1;

	private Municipio municipio;
	/**
	 * Last response received; kept so that onResume can process it again and onSaveInstanceState
	 * can store it as JSON.
	 */
	private ResponseHttp response;

	/**
	 * Token returned by SafetyNet reCAPTCHA, sent as the "tokenReCaptcha" parameter and kept
	 * across recreation.
	 */
	private String tokenReCaptcha;

	/**
	 * Request code passed to requestPermissions and matched in onRequestPermissionsResult.
	 */
	private static final int MY_PERMISSIONS_REQUEST_SEND_SMS = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_olvide_clave);
		// Find the toolbar view inside the activity layout
		Toolbar toolbar = findViewById(R.id.appbar);
		setSupportActionBar(toolbar);

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}

		SharedPreference sharePref = new SharedPreference(this);
		// The municipality must be loaded here, before the fragment switch below and before the
		// fragments' onCreateView, which read it through getMunicipio().
		municipio = sharePref.getMunicipio();

		mProgressView = findViewById(R.id.progress_bar);
		mErrorConexionView = findViewById(R.id.error_conexion_layout);

		// Se busca el fragment donde se mantiene la tarea mientras se gira la pantalla y, si no se
		// encuentra, se crea y añade otra instancia.
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		mTaskFragment = (SEMFragmentTask) fm.findFragmentByTag(TAG_TASK_FRAGMENT);

		if (mTaskFragment == null) {
			mTaskFragment = new SEMFragmentTask();
			// The task fragment is added in the same transaction as the form fragment, which is
			// committed below.
			ft.add(mTaskFragment, TAG_TASK_FRAGMENT);
		}

		// Se busca el fragment donde se mantiene el formulario mientras se gira la pantalla y, si no se
		// encuentra, se crea y añade otra instancia.
		mFormFragment = fm.findFragmentById(R.id.content_frame);
		// After rotation the FragmentManager restores the form in content_frame, so a new form is
		// created only on first start. "MAIL" and "TEXTO" share the email form, "TEL" gets the SMS
		// form and "TELG" the toll-free phone form.
		if (mFormFragment == null) {
			switch (getMunicipio().getTipoNombreUsuario()) {
				case "TEL":
					mFormFragment = new TipoTelFragment();
					break;
				case "MAIL":
				case "TEXTO":
					mFormFragment = new TipoMailFragment();
					break;
				case "TELG":
					mFormFragment = new TipoTelGFragment();
					break;
				case "TELM":
					mFormFragment = new OlvideClaveTelmFragment();
					break;
			}
			ft.add(R.id.content_frame, mFormFragment).commit();
		}
	}

	/**
	 * Se dibujará el layout según el valor de la variable {@link #layout}
	 */
	private void showLayout() {
		// All three views are hidden first, so that at most one is visible after the switch.
		mProgressView.setVisibility(View.GONE);
		mFormView.setVisibility(View.GONE);
		mErrorConexionView.setVisibility(View.GONE);
		switch (getLayout()) {
			case 0:
				mProgressView.setVisibility(View.VISIBLE);
				break;
			case 1:
				mFormView.setVisibility(View.VISIBLE);
				break;
			case 3:
				mErrorConexionView.setVisibility(View.VISIBLE);
				break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reapplies the restored layout, and if a response was restored it is processed again so
		// that, for example, a field error reappears after rotation.
		showLayout();
		if (getResponse() != null) {
			recibirRespuesta(getResponse());
		}

	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState != null) {
			String responseString = savedInstanceState.getString("response");
			if (responseString != null) {
				// The response was stored as a JSON string and is rebuilt as a ResponseWS.
				setResponse(JsonUtils.gson().fromJson(
						responseString, ResponseWS.class));
			}
			setLayout(savedInstanceState.getInt("layout"));
			setTokenReCaptcha(savedInstanceState.getString("tokenrecaptcha"));
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);

		if (getResponse() != null) {
			savedInstanceState.putString("response", JsonUtils.gson().toJson(getResponse()));
		}
		// The layout is always stored, so onRestoreInstanceState reads back the same value.
		savedInstanceState.putInt("layout", layout);

		savedInstanceState.putString("tokenrecaptcha", getTokenReCaptcha());
	}

	@Override
	public void realizarOperacion(Task tarea) {
		// Reruns the current form's submit by username type. The cast relies on mFormFragment
		// having been created for that same type in onCreate.
		switch (getMunicipio().getTipoNombreUsuario()) {
			case "MAIL":
			case "TEXTO":
				((TipoMailFragment)mFormFragment).attemptOlvideClave();
				break;
			case "TELG":
				((TipoTelGFragment)mFormFragment).attemptOlvideClave();
				break;
			case "TELM":
				((OlvideClaveTelmFragment)mFormFragment).attemptOlvideClave();
				break;
		}
	}

	/**
	 * Recibe los datos de respuesta y ejecuta la acción asignada.
	 *
	 * @param result Datos recibidos de la respuesta.
	 */
	private void recibirRespuesta(ResponseHttp result) {
		// Stored first so that a rotation while handling it still keeps the response. Codes 140
		// and 132 return the server message to the caller under "MENSAJE_REQUEST" and finish.
		// Codes 7, -1 and -2 clear the response so onResume won't replay it, and show the
		// connection error. Example: code 142 sets layout 1, shows the form and puts the message
		// on the field. Any other code is only stored, and the layout stays unchanged.
		setResponse(result);
		switch (result.getErrorCode()) {
			case 140:
			case 132:
				Intent intent = getIntent();
				intent.putExtra("MENSAJE_REQUEST", result.getMessageError());
				setResult(RESULT_OK, intent);	// Guarda el resultado para pasar a la anterior actividad
				finish();
				break;
			case 7:
			case -1:
			case -2:
				setResponse(null);
				setLayout(3);
				showLayout();
				break;
			case 143:
			case 142:
			case 175:
			case 198:
			case 131:
				setLayout(1);
				showLayout();
				processResponseError(result);
				break;
		}
	}

	/**
	 * Procesa el error de cada campo y detecta a que campo le corresponde.
	 */
	private void processResponseError(ResponseHttp response) {
		// The "TEL" form has no text field to mark. The other forms' private mLayout fields are
		// reachable here because they are nested classes of this activity.
		switch (getMunicipio().getTipoNombreUsuario()) {
			case "TEL":
				break;
			case "MAIL":
			case "TEXTO":
				TipoMailFragment tipoMail = (TipoMailFragment) mFormFragment;
				tipoMail.mLayout.setError(response.getMessageError());
				tipoMail.mLayout.requestFocus();
				break;
			case "TELG":
				TipoTelGFragment tipoTelG = (TipoTelGFragment) mFormFragment;
				tipoTelG.mLayout.setError(response.getMessageError());
				tipoTelG.mLayout.requestFocus();
				break;
			case "TELM":
				OlvideClaveTelmFragment tipoTelM = (OlvideClaveTelmFragment) mFormFragment;
				tipoTelM.getmLayout().setError(response.getMessageError());
				tipoTelM.getmLayout().requestFocus();
				break;
		}
	}

	@Override
	public void onProgressUpdate(int percent) {

	}

	@Override
	public void onCancelled() {
		// Only redraws with the current layout value, because the form has already set the layout
		// before starting the task.
		showLayout();
	}

	@Override
	public void onPreExecute() {
		// The form sets layout 0 before starting the task, so this shows the progress bar.
		showLayout();
	}

	@Override
	public void onPostExecute(ResponseHttp result) {
		recibirRespuesta(result);
	}


	public Municipio getMunicipio() {
		return municipio;
	}

	public void setMunicipio(Municipio municipio) {
		this.municipio = municipio;
	}

	public ResponseHttp getResponse() {
		return response;
	}

	@Override
	public void setResponse(ResponseHttp response) {
		this.response = response;
	}

	public int getLayout() {
		return layout;
	}

	public void setLayout(int layout) {
		this.layout = layout;
	}

	public SEMFragmentTask getmTaskFragment() {
		return mTaskFragment;
	}

	public void setmTaskFragment(SEMFragmentTask mTaskFragment) {
		this.mTaskFragment = mTaskFragment;
	}

	public View getmFormView() {
		return mFormView;
	}

	public void setmFormView(View mFormView) {
		this.mFormView = mFormView;
	}

	/**
	 * Takes a View so it can serve as a click handler from a layout. It retries only if the task
	 * fragment holds a task, and it reuses the token already stored.
	 */
	public void reintentar(View view) {
		// Ejecuta de nuevo la operación si hay una tarea
		if (mTaskFragment.getmTask() != null) {
			realizarOperacion(mTaskFragment.getmTask());
		}

	}

	/**
	 * SMS-based form: it shows help text built from the municipality keyword and short number, and
	 * its button starts the SMS flow without reCAPTCHA.
	 */
	public static class TipoTelFragment extends Fragment {
		public TipoTelFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater,
								 ViewGroup container,
								 Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_olvide_clave_tel, container, false);
			((OlvideClaveActivity) getActivity()).setmFormView(rootView.findViewById(R.id.form));

			TextView olvideClaveTextView = rootView.findViewById(R.id.ayudaOlvideClaveTextView);
			// The format string receives the keyword first and the short number second, and the
			// result is rendered as HTML.
			String html = String.format(
					getString(R.string.olvide_clave_ayuda_tel),
					((OlvideClaveActivity) getActivity()).getMunicipio().getKeywordUsuario(),
					((OlvideClaveActivity) getActivity()).getMunicipio().getNumeroCorto());
			olvideClaveTextView.setText(SEMUtil.fromHtml(html));

			Button btnOlvideClave = rootView.findViewById(R.id.olvide_clave_button);
			btnOlvideClave.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					attempOlvideClave();
				}
			});

			return rootView;
		}

		private void attempOlvideClave() {
            // If SEND_SMS is already granted, the SMS is sent at once. Otherwise the permission is
            // requested on the activity, so the answer arrives in the activity's
            // onRequestPermissionsResult.
            if (ContextCompat.checkSelfPermission(getActivity(),
                    Manifest.permission.SEND_SMS)
                    == PackageManager.PERMISSION_GRANTED) {
                ((OlvideClaveActivity) getActivity()).sendSMS();
            } else {
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.SEND_SMS},
                        MY_PERMISSIONS_REQUEST_SEND_SMS);
            }
        }
	}

	/**
	 * Fragmento para mostrar el layout del tipo Telefono Gratuito.
	 */
	public static class TipoTelGFragment extends Fragment {

		/**
		 * Accessed directly by the activity's processResponseError to show server errors.
		 */
		private TextInputLayout mLayout;
		private TextInputEditText mEditText;

		public TipoTelGFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater,
								 ViewGroup container,
								 Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_olvide_clave_telg, container, false);
			((OlvideClaveActivity) getActivity()).setmFormView(rootView.findViewById(R.id.form));
			mLayout = rootView.findViewById(R.id.cel_input_layout);
			mEditText = rootView.findViewById(R.id.cel_edit_text);
			// The Done action, or IME_NULL from an Enter key, starts reCAPTCHA instead of
			// submitting; the submission runs once the token arrives.
			mEditText.setOnEditorActionListener((v, id, e) -> {
				if ((id == EditorInfo.IME_ACTION_DONE || id == EditorInfo.IME_NULL)) {
					((OlvideClaveActivity) getActivity()).verificarRecaptcha();
					return true;
				}
				return false;
			});

			AppCompatButton okButton = rootView.findViewById(R.id.olvide_clave_button);
			okButton.setOnClickListener(v -> ((OlvideClaveActivity)getActivity()).verificarRecaptcha());

			return rootView;
		}

		public void attemptOlvideClave() {
			//Verifica si la tarea se está realizando
			if (((OlvideClaveActivity) getActivity()).getmTaskFragment().isRunning()) {
				return;
			}
			// Resetea los errores
			mLayout.setError(null);
			// Disabling the error after clearing it also removes the space that the error text
			// held.
			mLayout.setErrorEnabled(false);

			String celular = mEditText.getText().toString();

			boolean cancel = false;
			View focusView = null;

			// Comprueba si el campo está vacio
			if (TextUtils.isEmpty(celular)) {
				mLayout.setError(getString(R.string.error_field_required));
				focusView = mEditText;
				cancel = true;
			}

			if (cancel) {
				// No se continúa si el campo está vacío
				focusView.requestFocus();
			} else {
				// Selecciona el layout de la barra de progreso y comienza la tarea
				((OlvideClaveActivity) getActivity()).setLayout(0);
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("urlSem", ((OlvideClaveActivity) getActivity()).getMunicipio().getUrlSem());
				params.put("celular", celular);
				params.put("tokenReCaptcha", ((OlvideClaveActivity) getActivity()).getTokenReCaptcha());
				((OlvideClaveActivity) getActivity()).getmTaskFragment().start(Task.OLVIDE_CLAVE, params);
			}
		}
	}

	/**
	 * Fragmento para mostrar el layout del tipo Email.
	 */
	public static class TipoMailFragment extends Fragment {

		/**
		 * Read directly by the activity's processResponseError to attach the server message.
		 */
		private TextInputLayout mLayout;
		private TextInputEditText mEditText;


		public TipoMailFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater,
								 ViewGroup container,
								 Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_olvide_clave_mail, container, false);
			((OlvideClaveActivity) getActivity()).setmFormView(rootView.findViewById(R.id.form));
			mLayout = rootView.findViewById(R.id.email_input_layout);
			mEditText = rootView.findViewById(R.id.email_edit_text);
			mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
					// Same handling as the toll-free form: the keyboard action starts reCAPTCHA
					// instead of submitting directly.
					if ((id == EditorInfo.IME_ACTION_DONE || id == EditorInfo.IME_NULL)) {
						((OlvideClaveActivity) getActivity()).verificarRecaptcha();
						return true;
					}
					return false;
				}
			});

			Button btnOlvideClave = rootView.findViewById(R.id.olvide_clave_button);
			btnOlvideClave.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					((OlvideClaveActivity) getActivity()).verificarRecaptcha();
				}
			});

			return rootView;
		}

		private void attemptOlvideClave() {
			//Verifica si la tarea se está realizando
			if (((OlvideClaveActivity) getActivity()).getmTaskFragment().isRunning()) {
				return;
			}
			// Resetea los errores
			mLayout.setError(null);
			mLayout.setErrorEnabled(false);

			String email = mEditText.getText().toString();

			boolean cancel = false;
			View focusView = null;

			// Comprueba si el campo está vacio
			if (TextUtils.isEmpty(email)) {
				mLayout.setError(getString(R.string.error_field_required));
				focusView = mEditText;
				cancel = true;
			}

			if (cancel) {
				// No se continúa si el campo está vacío
				focusView.requestFocus();
			} else {
				// Selecciona el layout de la barra de progreso y comienza la tarea
				((OlvideClaveActivity) getActivity()).setLayout(0);
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("urlSem", ((OlvideClaveActivity) getActivity()).getMunicipio().getUrlSem());
				// The email is sent under the key "celular", the same key the phone form uses, so
				// the task reads a single field name for both forms.
				params.put("celular", email);
				params.put("tokenReCaptcha", ((OlvideClaveActivity) getActivity()).getTokenReCaptcha());
				((OlvideClaveActivity) getActivity()).getmTaskFragment().start(Task.OLVIDE_CLAVE, params);
			}
		}
	}

	//Callback from ActivityCompat.requestPermissions()
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// Only the SMS request code is handled. A grant sends the SMS directly, while a denial or
		// an empty result array, such as a dismissed dialog, opens the messaging app prefilled
		// instead.
		if (requestCode == MY_PERMISSIONS_REQUEST_SEND_SMS) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				sendSMS();
			} else {
				sendSMSIntent();
			}
		}
	}

	/**
	 * Envía un mensaje de texto con el número y mensaje del municipio actual.
	 */
	private void sendSMS() {
		// The keyword goes to the short number with no sent or delivery intents. On success the
		// caller gets the "sent" string under "MENSAJE_REQUEST" and this screen closes; any
		// exception falls back to the messaging app.
		try {
			String numero = getMunicipio().getNumeroCorto();
			String mensaje = getMunicipio().getKeywordUsuario();
			SmsManager smsManager = SmsManager.getDefault();
			smsManager.sendTextMessage(numero, null, mensaje, null, null);
			Intent intent = getIntent();
			intent.putExtra("MENSAJE_REQUEST", getString(R.string.olvide_clave_sms_enviado));
			setResult(RESULT_OK, intent);	// Guarda el resultado para pasar a la anterior actividad
			finish();
		} catch (Exception e) {
			sendSMSIntent();
		}
	}

	/**
	 * Abre la app para enviar un mensaje de texto con el número y mensaje del municipio actual.
	 */
	private void sendSMSIntent() {
		// The smsto: URI carries the short number and "sms_body" prefills the keyword. The
		// activity finishes right after, so the user does not come back to this screen.
		Uri uri = Uri.parse("smsto:" + getMunicipio().getNumeroCorto());
		Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
		intent.putExtra("sms_body", getMunicipio().getKeywordUsuario());
		startActivity(intent);
		finish();
	}

	/**
	 * Muestra una pantalla de información del proceso de verificación
	 */
	public void masInformacion(View v){
		// Takes a View so it can be used as a click handler; it opens AyudaActivity on top of this
		// screen.
		Intent intent = new Intent(this, AyudaActivity.class);
		startActivity(intent);
	}

	public String getTokenReCaptcha() {
		return tokenReCaptcha;
	}

	public void setTokenReCaptcha(String tokenReCaptcha) {
		this.tokenReCaptcha = tokenReCaptcha;
	}

	public void verificarRecaptcha(){

        String recaptchaSiteKey = "YOUR_RECAPTCHA_SITE_KEY";

        // Both listeners are registered with this activity as scope, so they are removed when the
        // activity stops.
        SafetyNet.getClient(this).verifyWithRecaptcha(recaptchaSiteKey)
                .addOnSuccessListener(this, new OnSuccessListener<SafetyNetApi.RecaptchaTokenResponse>() {
                    @Override
                    public void onSuccess(SafetyNetApi.RecaptchaTokenResponse response) {
                        // Indicates communication with reCAPTCHA service was
                        // successful.
                        String userResponseToken = response.getTokenResult();
                        setTokenReCaptcha(userResponseToken);
                        // An empty token shows a toast and submits nothing. A non-empty token runs
                        // the same dispatch by username type as realizarOperacion.
                        if(!getTokenReCaptcha().isEmpty()) {
                            // Se inicia la operación con el token obtenido
                            switch (getMunicipio().getTipoNombreUsuario()) {
                                case "MAIL":
                                case "TEXTO":
                                    ((TipoMailFragment) mFormFragment).attemptOlvideClave();
                                    break;
                                case "TELG":
                                    ((TipoTelGFragment) mFormFragment).attemptOlvideClave();
                                    break;
                                case "TELM":
                                    ((OlvideClaveTelmFragment) mFormFragment).attemptOlvideClave();
                                    break;
                            }
                        }
                        else {
                            Toast.makeText(getApplicationContext(),
                                    "Ocurrió un error en la validación de seguridad. Intente más tarde.",
                                    Toast.LENGTH_LONG).show();
                        }
                    }})
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {

                        // An ApiException is logged with the readable name of its status code, and
                        // any other exception with its message. Either way a toast is shown and
                        // the form stays as it was.
                        if (e instanceof ApiException) {
                            int statusCode = ((ApiException) e).getStatusCode();
                            Log.d("Seguridad", "Error: " + CommonStatusCodes.getStatusCodeString(statusCode));
                        } else {
                            Log.d("Seguridad", "Error: " + e.getMessage());
                        }
                        Toast.makeText(getApplicationContext(),
                                "Ocurrió un error en la validación de seguridad.",
                                Toast.LENGTH_LONG).show();
                    }
                });
    }
}

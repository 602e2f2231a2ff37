/*
 * Screen that collects a subject and a message and hands them to an email app through an
 * ACTION_SEND intent. Clicking the send button checks that both fields are non-empty, and if not
 * it shows a toast naming the missing ones. On success the body is extended with the device model,
 * the version name obtained from Fachada and the app's name. After it starts the intent, the
 * activity finishes itself.
 */
package com.jaldafen.osantoterco.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.jaldafen.osantoterco.R;
import com.jaldafen.osantoterco.core.Fachada;

public class EmailActivity extends Activity {

	private Button btEnviar;
	private EditText edtAssunto, edtMensagem;
	private Fachada mFachada;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_email);

		// activity_email
		btEnviar = findViewById(R.id.btnEnviar);
		edtAssunto = findViewById(R.id.editEmailAss);
		edtMensagem = findViewById(R.id.editEmailMess);

		// Fachada
		mFachada = new Fachada();

		btEnviar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String[] email = { "suporte@app.example" };
				// Missing field labels are appended one per line, e.g. with both fields empty the
				// toast reads the prompt followed by "Assunto" and "Mensagem".
				String message = "Preencha os seguintes campos \n";
				if (edtAssunto.getText().toString().isEmpty()) message += "Assunto\n";
				if (edtMensagem.getText().toString().isEmpty()) message += "Mensagem\n";
				
				// The intent is built only when both fields have text; any empty field sends
				// control to the toast instead.
				if (!edtAssunto.getText().toString().isEmpty()
						&& !edtMensagem.getText().toString().isEmpty()) {
					Intent emailIntent = new Intent(
							android.content.Intent.ACTION_SEND);
					emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
							email);
					emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
							edtAssunto.getText().toString());
					emailIntent.setType("plain/text");

					// The body is the typed message, then the device model, then the version line,
					// then the app name, each on its own line.
					emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,
							edtMensagem.getText().toString() + "\n"
									+ Build.MODEL + "\n" + " versão do app: "
									+ mFachada.getVersionName(EmailActivity.this) + "\n "
									+ EmailActivity.this.getResources().getString(R.string.app_name));

					startActivity(emailIntent);
					// Finishing removes the form from the back stack, so leaving the mail app does
					// not return to it.
					EmailActivity.this.finish();

				} else
					Toast.makeText(EmailActivity.this, message, Toast.LENGTH_LONG)
					.show();

			}
		});

	}

}

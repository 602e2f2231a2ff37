/*
 * Binds a list of public prayer-request messages to rows that show the text, date, author, avatar
 * and how many people prayed, and handles each row's actions. getView fills a row through a
 * ViewHolder, fetches a missing avatar on a background task into an in-memory cache keyed by
 * message id, and attaches click listeners that find their message by the position stored in the
 * view's tag. Tapping the avatar opens a dialog with three actions: show the author's details,
 * start a private conversation, or delete the message when it belongs to the signed-in user.
 * Tapping the prayer icon asks for confirmation and then raises the count. Delete and increment
 * update local storage through Fachada and the shown list at once. A static AsyncTask that holds
 * the adapter only through a weak reference sends each change to the server.
 */
package com.jaldafen.osantoterco.http.adapter;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.jaldafen.osantoterco.R;
import com.jaldafen.osantoterco.core.Fachada;
import com.jaldafen.osantoterco.http.entities.Constantes;
import com.jaldafen.osantoterco.http.entities.MensagemPublica;
import com.jaldafen.osantoterco.http.entities.User;
import com.jaldafen.osantoterco.http.main.TelaMsgReservada;
import com.jaldafen.osantoterco.http.rest.controllers.MsgPbRest;
import com.jaldafen.osantoterco.http.rest.controllers.Response;
import com.jaldafen.osantoterco.http.utilitarios.Utils;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class MensagemAdapter extends BaseAdapter {

    private static final String TAG = "MensagemAdapter";
    private LayoutInflater inflater;
    private ArrayList<MensagemPublica> mListMsg = new ArrayList<>();
    /**
     * Replaced on every getView call, so it refers to the row bound last; configImageView, called
     * right after it is set, attaches its listener through it.
     */
    private ViewHolder mViewHolder;
    /**
     * Message of the row or action handled most recently; getView and the click handlers overwrite
     * it before each use.
     */
    private MensagemPublica msg;
    private Context mContext;
    private Fachada mFachada;
    private ProgressDialog mProgressDialog;
    private MsgPbRest mMsgPbRest;
    /**
     * Avatar bitmaps keyed by message id, not by author, so two messages from one author are
     * fetched and stored separately.
     */
    private LruCache<Integer, Bitmap> mImageCache;
    /**
     * Signed-in user read from local storage; compared by id with each message's author to decide
     * which dialog actions are enabled.
     */
    private User UserQueEnvia;
    /**
     * When false, the prayer icon of every row is disabled; only the three-argument constructor
     * sets it.
     */
    private boolean mEnableBtnRezei = true;

    public MensagemAdapter(Context context, ArrayList<MensagemPublica> listMsg) {
        inflater = LayoutInflater.from(context);
        mListMsg = listMsg;
        mContext = context;
        mProgressDialog = Utils.getProgressDialog(context);
        mMsgPbRest = new MsgPbRest(context);

        final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        final int memClass = activityManager.getMemoryClass();
        // memClass is the app's heap limit in megabytes, so this is an eighth of it expressed in
        // kilobytes, e.g. 64 MB gives 1024 * 64 / 8 = 8192; LruCache gets no sizeOf override here,
        // so it counts each entry as 1 and the number caps entries, not bytes.
        final int cacheSize = 1024 * memClass / 8;
        mImageCache = new LruCache<>(cacheSize);

        mFachada = new Fachada();

        // If loading fails, UserQueEnvia stays null, and the avatar dialog treats no one as the
        // sender.
        try {
            UserQueEnvia = (User) mFachada.load(context, "usuario");
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
        }
    }


    public MensagemAdapter(Context context, ArrayList<MensagemPublica> listMsg, boolean enableBtnRezei) {
        this(context, listMsg);
        mEnableBtnRezei = enableBtnRezei;
    }

    @Override
    public int getCount() {
        return mListMsg.size();
    }

    @Override
    public Object getItem(int position) {
        return mListMsg.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they shift when a message is removed from the list.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        msg = mListMsg.get(position);
        mViewHolder = null;

        // Inflates only when no recycled row is passed in; a reused row keeps its old content
        // until the lines below overwrite each field.
        if (view == null) {
            view = inflater.inflate(R.layout.pedido_custom_adapter, viewGroup, false);
        }

        // A new holder is built on every call instead of being kept in the view's tag, so the
        // views are looked up again for each bind.
        mViewHolder = new ViewHolder(view);
        // The placeholder goes in first so a recycled row does not show the previous message's
        // avatar while the new one loads.
        mViewHolder.mImageViewPicture.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.bg_foto_cadastro));
        Bitmap bitmap = mImageCache.get(msg.getMsgpbId());
        if (bitmap == null) {
            showUserImage(msg, mViewHolder);
        } else {
            mViewHolder.mImageViewPicture.setImageBitmap(bitmap);
        }

        mViewHolder.mTvMsg.setText(msg.getMsgpbMsg());
        mViewHolder.mTvData.setText(mFachada.formatDate(msg.getMsgpbData()));
        int rezeiPorVc = msg.getRezeiPorVc();
        configRezeiPorVc(mViewHolder.mTvRezaram, rezeiPorVc);
        mViewHolder.mTvUsu.setText(msg.getNome());
        // Positions go into the tags so the listeners read the index when tapped instead of
        // capturing it; the avatar dialog and the prayer confirmation both rely on this.
        mViewHolder.mImageViewPicture.setTag(position);
        mViewHolder.mImageViewRezei.setTag(position);
        mViewHolder.mImageViewRezei.setEnabled(mEnableBtnRezei);

        configImageView();

        mViewHolder.mImageViewPicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                final Dialog dialog = new Dialog(mContext);
                dialog.setContentView(R.layout.msgpb_dialog);
                ImageView imageInfo = dialog.findViewById(R.id.image_info);
                final ImageView imageDialog = dialog.findViewById(R.id.imageViewDialog);
                ImageView imageConversar = dialog.findViewById(R.id.image_conversar);
                ImageView imageExcluir = dialog.findViewById(R.id.image_excluir);
                ImageView imageClose = dialog.findViewById(R.id.imageViewClose);

                // The tag is read from the tapped view, so the dialog describes the row that was
                // tapped, whatever getView bound last.
                int posicao = (Integer) view.getTag();
                msg = mListMsg.get(posicao);

                // The dialog loads its own copy of the avatar from the same URL pattern, built
                // from the author's email, without using the row cache.
                Picasso.with(mContext)
                        .load(Utils.getPictureUrl() + "/" + msg.getEmail() + ".png").into(imageDialog);

                dialog.setTitle(msg.getNome());
                // These defaults apply to someone else's message: delete off, chat on. The check
                // below swaps both only when the author id equals the signed-in user's id.
                imageExcluir.setEnabled(false);
                imageConversar.setEnabled(true);
                if (UserQueEnvia != null && msg.getTblUsuarioUsuId() == UserQueEnvia.getId()) {
                    imageExcluir.setEnabled(true);
                    imageConversar.setEnabled(false);
                }

                imageClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                imageInfo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        int posicao = (Integer) view.getTag();
                        msg = mListMsg.get(posicao);
                        // The two empty strings fill User fields that the info text below does not
                        // use.
                        User usu = new User(msg.getTblUsuarioUsuId(), msg.getNome(), "", msg.getCidade(),
                                msg.getEstado(), msg.getPais(), msg.getEmail(), "", msg.getDevotoDe());
                        AlertDialog.Builder al = new AlertDialog.Builder(mContext);
                        al.setNeutralButton(android.R.string.ok, null);
                        al.setTitle(R.string.informacoes_usuario);
                        String message = "Nome: " + usu.getNome() + "\nCidade : " +
                                usu.getCidade() + "\nEstado: " + usu.getEstado() + "\nPaís: " +
                                usu.getPais() + "\nDevoto de:  " + usu.getDevotoDe() + "\n";
                        al.setMessage(message);
                        al.show();
                    }
                });


                imageConversar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        int posicao = (Integer) view.getTag();
                        msg = mListMsg.get(posicao);
                        // Extras identify the author and the message for the private-conversation
                        // screen.
                        Intent intent = new Intent(mContext, TelaMsgReservada.class);
                        intent.putExtra("id", msg.getTblUsuarioUsuId());
                        intent.putExtra("nome", msg.getNome());
                        intent.putExtra("msg_pb_id", msg.getMsgpbId());
                        intent.putExtra("email", msg.getEmail());
                        mContext.startActivity(intent);
                    }
                });

                imageExcluir.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        int posicao = (Integer) view.getTag();
                        // This local variable shadows the field, so deleting leaves the adapter's
                        // shared msg untouched.
                        MensagemPublica msg = mListMsg.get(posicao);
                        // Order is local store, then the server request, then the in-memory list;
                        // the row disappears at once without waiting for the server, and a server
                        // error only shows a message.
                        mFachada.deletaMensagemPublicaPorID(mContext, msg.getMsgpbId());
                        new DeleteMsgTask(MensagemAdapter.this, msg.getMsgpbId()).execute();
                        mListMsg.remove(posicao);
                        MensagemAdapter.this.notifyDataSetChanged();

                    }
                });

                dialog.show();
            }
        });

        return view;
    }

    private void showUserImage(final MensagemPublica msg, final ViewHolder vHolder) {
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... voids) {
                Bitmap bitmap = null;
                try {
                    String email = msg.getEmail();
                    bitmap = Picasso.with(mContext)
                            .load(Utils.getPictureUrl() + "/" + email + ".png").get();

                } catch (IOException e) {
                    // A failed download returns null, which onPostExecute skips, leaving the
                    // placeholder in place.
                    e.printStackTrace();
                }
                return bitmap;
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                if (bitmap != null) {
                    // On top of the LRU limit, more than 50 entries clears the whole cache before
                    // the new one goes in, so it holds at most 51; e.g. the put after reaching 51
                    // leaves a single entry.
                    if (mImageCache.size() > 50) {
                        mImageCache.evictAll();
                    }
                    mImageCache.put(msg.getMsgpbId(), bitmap);
                    vHolder.mImageViewPicture.setImageBitmap(bitmap);
                    // vHolder may now belong to a recycled row; rebinding the visible rows lets
                    // each one take its avatar from the cache by message id.
                    notifyDataSetChanged();
                }

            }

        }.execute();

    }

    /**
     * Attaches the prayer listener to the icon of the holder getView just built; the confirmation
     * reads the position from the icon's tag at click time.
     */
    private void configImageView() {
        mViewHolder.mImageViewRezei.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
                alert.setTitle(mContext.getResources().getString(R.string.app_name));
                alert.setMessage("Esta funcionalidade permite que os usuários vejam que outras pessoas rezaram por seus pedidos");
                alert.setNegativeButton("Ainda não rezei", null);
                alert.setPositiveButton("Rezei por esse pedido", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Without a connection nothing changes, locally or on the server.
                        if (mFachada.isInternetconnected(mContext)) {
                            int posicao = (Integer) v.getTag();
                            msg = mListMsg.get(posicao);
                            // The server request is started and not awaited: the count shown goes
                            // up by one and is saved locally right away, whatever the server
                            // answers.
                            executeIncrementaRezeiPorVc(msg.getMsgpbId());
                            mFachada.showMessage(mContext, "Você rezou por esse pedido");
                            msg.setRezeiPorVc(msg.getRezeiPorVc() + 1);
                            configRezeiPorVc(mViewHolder.mTvRezaram, msg.getRezeiPorVc());
                            mFachada.alteraMsgPublica(mContext, msg);
                            MensagemAdapter.this.notifyDataSetChanged();
                        } else {
                            mFachada.showMessage(mContext, mContext.getString(R.string.verifique_sua_conexao));
                        }


                    }
                });
                alert.show();

            }
        });
    }

    private void executeIncrementaRezeiPorVc(int id) {
        new IncreaseRezeiPorVcTask(MensagemAdapter.this, id).execute();

    }

    /**
     * Picks the label by count: 1 uses pessoa_rezou, above 1 uses pessoas_rezaram with the number
     * (e.g. 3 formats it with 3), 0 uses seja_o_primeiro_a_rezar, and a negative count leaves the
     * text empty.
     */
    private void configRezeiPorVc(TextView tvRezaram, int rezeiPorVc) {
        String txt = "";
        if (rezeiPorVc == 1) {
            txt = mContext.getString(R.string.pessoa_rezou, rezeiPorVc);
        } else if (rezeiPorVc > 1) {
            txt = mContext.getString(R.string.pessoas_rezaram, rezeiPorVc);
        } else if (rezeiPorVc == 0) {
            txt = mContext.getString(R.string.seja_o_primeiro_a_rezar);
        }

        tvRezaram.setText(txt);
    }

    private class ViewHolder {
        private TextView mTvMsg;
        private TextView mTvUsu;
        private ImageView mImageViewPicture;
        private TextView mTvData;
        private TextView mTvRezaram;
        private ImageView mImageViewRezei;

        public ViewHolder(View v) {
            mTvMsg = v.findViewById(R.id.tv_custon_adapter);
            mTvRezaram = v.findViewById(R.id.tv_rezaram);
            mImageViewRezei = v.findViewById(R.id.imageViewRezei);
            mTvData = v.findViewById(R.id.tv_custom_data);
            mTvUsu = v.findViewById(R.id.tv_custom_usuario);
            mImageViewPicture = v.findViewById(R.id.imageViewPicture);
        }
    }

    /**
     * Sends the delete to the server; the weak reference keeps a pending request from holding the
     * adapter, and its context, in memory.
     */
    private static class DeleteMsgTask extends AsyncTask<Void, Void, List<Object>> {
        private int mMsgId;
        private WeakReference<MensagemAdapter> adapterReference;

        DeleteMsgTask(MensagemAdapter adapter, int msgId) {
            mMsgId = msgId;
            adapterReference = new WeakReference<>(adapter);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            MensagemAdapter adapter = adapterReference.get();
            adapter.mProgressDialog.show();
        }

        @Override
        protected List<Object> doInBackground(Void... voids) {
            MensagemAdapter adapter = adapterReference.get();
            // If the adapter is gone nothing is sent and onPostExecute receives null.
            if (adapter == null) return null;
            return adapter.mMsgPbRest.deleteMsgPb(mMsgId);
        }

        @Override
        protected void onPostExecute(List<Object> list) {
            MensagemAdapter adapter = adapterReference.get();

            if (adapter != null) {
                // The first element is the server Response; a null or empty list, or any status
                // other than STATUS_SUCCESS, shows the generic error message.
                if (list != null && list.size() > 0) {
                    Response response = (Response) list.get(0);
                    if (response.getStatusCode() != Constantes.STATUS_SUCCESS) {
                        adapter.mFachada.showMessage(adapter.mContext, adapter.mContext.getString(R.string.ocorreu_erro));
                    }
                } else {
                    adapter.mFachada.showMessage(adapter.mContext, adapter.mContext.getString(R.string.ocorreu_erro));
                }

                // The progress dialog opened in onPreExecute is closed on success and failure
                // alike, as long as the adapter is still reachable.
                adapter.mProgressDialog.dismiss();
            }
        }
    }

    /**
     * Sends the prayer increment to the server, holding the adapter only weakly like
     * DeleteMsgTask.
     */
    private static class IncreaseRezeiPorVcTask extends AsyncTask<Void, Void, List<Object>> {
        private WeakReference<MensagemAdapter> adapterReference;
        private final int mMsgId;


        IncreaseRezeiPorVcTask(MensagemAdapter adapter, int msgId) {

            adapterReference = new WeakReference<>(adapter);
            mMsgId = msgId;
        }


        @Override
        protected List<Object> doInBackground(Void... voids) {
            MensagemAdapter adapter = adapterReference.get();
            if (adapter == null) return null;
            return adapter.mMsgPbRest.putIncreaseRezeiPorVc(mMsgId);

        }

        @Override
        protected void onPostExecute(List<Object> list) {
            MensagemAdapter adapter = adapterReference.get();

            if (adapter != null) {
                // Only success is logged; a failed or missing response is ignored, because the
                // count was already raised locally.
                if (list != null && list.size() > 0){
                    Response response = (Response) list.get(0);
                    if (response.getStatusCode() == Constantes.STATUS_SUCCESS) {
                        Log.d(TAG, "Success");
                    }
                }
            }
        }
    }
}

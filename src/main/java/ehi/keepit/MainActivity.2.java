package ehi.keepit;

import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import ehi.keepit_library.SmartTracker;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Main screen. It lists up to five registered devices, shows each one's tracker state from
 * SmartTracker, starts and stops scanning, and runs a loading overlay. View updates go through
 * handler so they run on the thread that owns the views.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Fetched again in message 1 each time a scan is considered. Below API 21 it comes from
     * BluetoothAdapter.getDefaultAdapter(); from 21 on it comes through the BluetoothManager
     * system service.
     */
    BluetoothAdapter mBluetoothAdapter;
    BluetoothManager bluetoothManager;

    /**
     * Messages 1 and 4 rebuild this from the database and then reverse it, so index 0 is the last
     * entry getAllDeviceData returned. Screen row N (deviceN_listview) always shows index N-1.
     * Message 6 draws from whatever this list holds at that moment and does not reload it.
     */
    public ArrayList<Device> device_array;

    /**
     * Source of the device list for messages 1 and 4 and of the user list for message 2.
     */
    private DBHelper dbHelper;
    /**
     * Only index 0 is ever read. Message 2 needs at least one user here, or get(0) throws.
     */
    private ArrayList<User> user_array;

    /**
     * Asked for each device's state by MAC in messages 1 and 4. Message 3 unbinds it before
     * restarting the activity.
     */
    SmartTracker smartTracker;

    /**
     * Message 1 stops this when no used, unconnected device is left. The call is wrapped so a
     * thread that was never assigned does not abort the refresh.
     */
    nearbyThread mNearbyThread;
    loadingThread loading_thread;
    /**
     * Loading overlay. Message 15 detaches it from its parent view.
     */
    RelativeLayout loading_layout;
    /**
     * While true, taps on list rows, the side menu and the used toggle are ignored. In this class
     * only message 15 sets it back to false.
     */
    private boolean loading_btn_flag = false;

    //메시지 핸들러 / 1.기기 목록 갱신 및 스캔, 2.이메일 새로고침, 3.액티비티 재시작, 4.트래커 상태 갱신, 5.광고 다음 페이지, 6.리스트 다시 그리기, 7.리스트 머리선 애니메이션, 15.로딩 종료
    TextView side_menu_email_text;  //2번

    public int device_array_position = -1;  //현재 등록기기 변수 -1:인식 안됨 / 0:1번 / 1:2번 / 2:3번 / 3:4번 / 4:5번
    public boolean viewpager_reload = false; //viewpager 새로고침 여부

    /**
     * Blocks repeat taps on the registration button. It is set just before the device request
     * starts and cleared by message 3 or message 15.
     */
    private boolean button_flag = false; //버튼 클릭 여부 / 등록기기 추가

    /**
     * The registration button sets this to "adddevice" just before HttpTask_getdevice is executed.
     */
    private String macupdate_flag = ""; // 등록기기 처리 상태 변수

    /**
     * Message 5 moves this pager forward by one page.
     */
    ViewPager advertising_viewPager; //광고 뷰페이저

    /**
     * Shows on or omm for the device at device_array_position. Messages 1 and 4 update it.
     */
    ImageView main_state_img; //현재등록기기 상태이미지

    /**
     * Used markers per row; row N belongs to device_array index N-1. Messages 1 and 6 set
     * main_line_tag_on when getUsed() == 1 and main_line_tag_omm otherwise. Message 4 leaves them
     * as they are.
     */
    ImageView list1_used_img;
    ImageView list2_used_img;
    ImageView list3_used_img;
    ImageView list4_used_img;
    ImageView list5_used_img;

    /**
     * Per-row override used by message 1 only. While deviceN_start is true, any tracker state
     * other than 2 for index N-1 is shown as 1. Messages 4 and 6 never read these flags.
     */
    private boolean device1_start = false;
    private boolean device2_start = false;
    private boolean device3_start = false;
    private boolean device4_start = false;
    private boolean device5_start = false;

    /**
     * The no-argument Handler constructor binds to the Looper of the thread that builds the
     * activity. For an Activity that is the main thread, so every branch here may touch views
     * directly. Codes 1, 4 and 6 all redraw the same five rows, but differently. Code 1 reloads,
     * applies the deviceN_start overrides and decides on scanning. Code 4 reloads with raw tracker
     * state and a two-way status. Code 6 redraws without reloading. Any code not handled here has
     * no effect.
     */
    final Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Full refresh in this order: reload from the DB, merge in tracker state, start or
            // stop scanning, then redraw the marker, the pager and the list.
            if (msg.what == 1) {
                device_array = dbHelper.getAllDeviceData();
                // The reversal must happen before any index is used below. device_array_position
                // and the row-to-index mapping both assume reversed order.
                Collections.reverse(device_array);

                // This stays 1 unless the scan loop goes through every device without finding one
                // that is used and not connected. On an empty list it also stays 1, so this
                // message neither starts nor stops a scan.
                int check_state = 1;
                if (device_array.size() != 0) {  // 트래커 상태 반영
                    // Only indices 0 to 4 get a tracker state here. A sixth or later device keeps
                    // the connect state it had when loaded.
                    for (int i = 0; i < device_array.size(); i++) {
                        if (i == 0) {
                            // Example: device1_start is true and the tracker reports 0, so index 0
                            // is shown as 1 (near). If the tracker reports 2, the result is 2
                            // whether or not the flag is set.
                            if (device1_start && smartTracker.getTrackers_state(device_array.get(i).getMac()) != 2) {
                                device_array.get(i).setConnect_state(1);
                            } else {
                                // Without the start flag, or once the tracker reports 2, the
                                // tracker's own value is stored unchanged.
                                device_array.get(i).setConnect_state(smartTracker.getTrackers_state(device_array.get(i).getMac()));
                            }
                        } else if (i == 1) {
                            if (device2_start && smartTracker.getTrackers_state(device_array.get(i).getMac()) != 2) {
                                device_array.get(i).setConnect_state(1);
                            } else {
                                device_array.get(i).setConnect_state(smartTracker.getTrackers_state(device_array.get(i).getMac()));
                            }
                        } else if (i == 2) {
                            if (device3_start && smartTracker.getTrackers_state(device_array.get(i).getMac()) != 2) {
                                device_array.get(i).setConnect_state(1);
                            } else {
                                device_array.get(i).setConnect_state(smartTracker.getTrackers_state(device_array.get(i).getMac()));
                            }
                        } else if (i == 3) {
                            if (device4_start && smartTracker.getTrackers_state(device_array.get(i).getMac()) != 2) {
                                device_array.get(i).setConnect_state(1);
                            } else {
                                device_array.get(i).setConnect_state(smartTracker.getTrackers_state(device_array.get(i).getMac()));
                            }
                        } else if (i == 4) {
                            if (device5_start && smartTracker.getTrackers_state(device_array.get(i).getMac()) != 2) {
                                device_array.get(i).setConnect_state(1);
                            } else {
                                device_array.get(i).setConnect_state(smartTracker.getTrackers_state(device_array.get(i).getMac()));
                            }
                        }
                    }
                }
                // Scan rule: the first device with getUsed() == 1 and a connect state other than 2
                // triggers scan_start() if Bluetooth is on, and the loop ends there. Example:
                // states [2, 0, 2] with every device used start a scan at index 1.
                if (device_array.size() != 0) {  // 연결 안 된 사용중 기기가 있으면 스캔 시작, 없으면 스캔 종료
                    for (int i = 0; i < device_array.size(); i++) {
                        // Both conditions are needed. An unused device never triggers a scan, even
                        // if it is disconnected.
                        if (device_array.get(i).getConnect_state() != 2 && device_array.get(i).getUsed() == 1) {
                            // Below API 21 the static default adapter is used; from 21 on, the
                            // BluetoothManager path is used. In both cases scan_start() is skipped
                            // when Bluetooth is off, but the loop still breaks. check_state
                            // therefore stays 1 and no stop happens either.
                            if (Build.VERSION.SDK_INT < 21) {
                                mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                                if (mBluetoothAdapter.isEnabled()) {
                                    scan_start();
                                }
                            } else {
                                bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
                                mBluetoothAdapter = bluetoothManager.getAdapter();
                                if (mBluetoothAdapter.isEnabled()) {
                                    scan_start();
                                }
                            }
                            // Breaking here also skips the last-index check below, so check_state
                            // stays 1 whenever a device qualified.
                            break;
                        }
                        // This is reached only when the current device did not trigger a scan. If
                        // that device is the last one, none did, so scanning is switched off.
                        // Example: size 3 with every state 2 sets check_state to 0 at i == 2.
                        if (i == device_array.size() - 1) {
                            check_state = 0;
                        }
                    }
                }
                // The scan is stopped first, then the nearby thread. Any exception from stopThread
                // is swallowed.
                if (check_state == 0) {
                    scan_stop();
                    try {
                        mNearbyThread.stopThread();
                    } catch (Exception e) {
                    }
                }

                // device_array_position must be -1 or a valid index into the reloaded list. A
                // position at or past size() throws IndexOutOfBoundsException here.
                if (device_array_position != -1) {  // 현재등록기기 사용 표시
                    if (device_array.get(device_array_position).getUsed() == 1) {
                        main_state_img.setImageResource(R.drawable.main_line_tag_on);
                    } else {
                        main_state_img.setImageResource(R.drawable.main_line_tag_omm);
                    }
                }

                // The pager is refreshed here only when a current device is set. Message 4
                // refreshes it whether or not one is set.
                if (device_array_position != -1) {  // 현재등록기기 뷰 새로고침
                    viewpager_refresh();
                }

                // The views are looked up on every message rather than cached. These ids are the
                // same five-row layout that messages 4 and 6 fill.
                ImageView device1_listview_img = (ImageView) findViewById(R.id.device1_listview_img);
                TextView device1_listview_nickname = (TextView) findViewById(R.id.device1_listview_nickname);
                ImageView device1_listview_status_img = (ImageView) findViewById(R.id.device1_listview_status_img);
                TextView device1_listview_status = (TextView) findViewById(R.id.device1_listview_status);
                RelativeLayout device1_listview_layout = (RelativeLayout) findViewById(R.id.device1_listview_used_false);
                ImageView device2_listview_img = (ImageView) findViewById(R.id.device2_listview_img);
                TextView device2_listview_nickname = (TextView) findViewById(R.id.device2_listview_nickname);
                ImageView device2_listview_status_img = (ImageView) findViewById(R.id.device2_listview_status_img);
                TextView device2_listview_status = (TextView) findViewById(R.id.device2_listview_status);
                RelativeLayout device2_listview_layout = (RelativeLayout) findViewById(R.id.device2_listview_used_false);
                ImageView device3_listview_img = (ImageView) findViewById(R.id.device3_listview_img);
                TextView device3_listview_nickname = (TextView) findViewById(R.id.device3_listview_nickname);
                ImageView device3_listview_status_img = (ImageView) findViewById(R.id.device3_listview_status_img);
                TextView device3_listview_status = (TextView) findViewById(R.id.device3_listview_status);
                RelativeLayout device3_listview_layout = (RelativeLayout) findViewById(R.id.device3_listview_used_false);
                ImageView device4_listview_img = (ImageView) findViewById(R.id.device4_listview_img);
                TextView device4_listview_nickname = (TextView) findViewById(R.id.device4_listview_nickname);
                ImageView device4_listview_status_img = (ImageView) findViewById(R.id.device4_listview_status_img);
                TextView device4_listview_status = (TextView) findViewById(R.id.device4_listview_status);
                RelativeLayout device4_listview_layout = (RelativeLayout) findViewById(R.id.device4_listview_used_false);
                ImageView device5_listview_img = (ImageView) findViewById(R.id.device5_listview_img);
                TextView device5_listview_nickname = (TextView) findViewById(R.id.device5_listview_nickname);
                ImageView device5_listview_status_img = (ImageView) findViewById(R.id.device5_listview_status_img);
                TextView device5_listview_status = (TextView) findViewById(R.id.device5_listview_status);
                RelativeLayout device5_listview_layout = (RelativeLayout) findViewById(R.id.device5_listview_used_false);

                // The device count decides how many rows are filled. Rows past the count are set
                // GONE along with their underline. Rows within the count are not set VISIBLE here,
                // so a row hidden by an earlier redraw stays hidden as far as this handler is
                // concerned. A count above 5 matches no case and leaves the list unchanged.
                switch (device_array.size()) {
                    // With no devices, the list is hidden and the empty-state text is shown
                    // instead.
                    case 0:
                        // 리스트뷰 X
                        findViewById(R.id.main_list_view).setVisibility(View.GONE);
                        // NULL 텍스트뷰 O
                        findViewById(R.id.main_null_textview).setVisibility(View.VISIBLE);
                        break;
                    // One device: row 1 is filled from index 0. The kind picks the row icon: 1 is
                    // tag, 2 is card, 3 is myhero, 5 is wallet. Any other kind, 4 included, leaves
                    // the icon the row already had.
                    case 1:
                        // 리스트뷰 O
                        findViewById(R.id.main_list_view).setVisibility(View.VISIBLE);
                        // NULL 텍스트뷰 X
                        findViewById(R.id.main_null_textview).setVisibility(View.GONE);

                        // 기기 종류 이미지
                        if (device_array.get(0).getKind() == 1) {
                            device1_listview_img.setImageResource(R.drawable.list_tag);
                        } else if (device_array.get(0).getKind() == 2) {
                            device1_listview_img.setImageResource(R.drawable.list_card);
                        } else if (device_array.get(0).getKind() == 3) {
                            device1_listview_img.setImageResource(R.drawable.list_myhero);
                        } else if (device_array.get(0).getKind() == 5) {
                            device1_listview_img.setImageResource(R.drawable.list_wallet);
                        }

                        device1_listview_nickname.setText(device_array.get(0).getDevicename());
                        // For a used device the status follows the connect state: 2 is connected,
                        // 1 is near, anything else is disconnected. An unused device always shows
                        // disconnected with the disable icon, whatever its connect state.
                        if (device_array.get(0).getUsed() == 1) {
                            if (device_array.get(0).getConnect_state() == 2) {
                                device1_listview_status.setText(getString(R.string.device_state_connect));
                                device1_listview_status_img.setImageResource(R.drawable.main_list_on);
                            } else if (device_array.get(0).getConnect_state() == 1) {
                                device1_listview_status.setText(getString(R.string.device_state_near));
                                device1_listview_status_img.setImageResource(R.drawable.main_list_near);
                            } else {
                                device1_listview_status.setText(getString(R.string.device_state_disconnect));
                                device1_listview_status_img.setImageResource(R.drawable.main_list_off);
                            }
                            // Row 1's used marker depends on getUsed() alone, not on the connect
                            // state.
                            list1_used_img.setImageResource(R.drawable.main_line_tag_on);
                        } else {
                            device1_listview_status.setText(getString(R.string.device_state_disconnect));
                            device1_listview_status_img.setImageResource(R.drawable.main_list_disable);
                            list1_used_img.setImageResource(R.drawable.main_line_tag_omm);
                        }

                        // With one device, rows 2 to 5 and their underlines are hidden.
                        findViewById(R.id.device2_listview).setVisibility(View.GONE);
                        findViewById(R.id.device2_listview_underline).setVisibility(View.GONE);
                        findViewById(R.id.device3_listview).setVisibility(View.GONE);
                        findViewById(R.id.device3_listview_underline).setVisibility(View.GONE);
                        findViewById(R.id.device4_listview).setVisibility(View.GONE);
                        findViewById(R.id.device4_listview_underline).setVisibility(View.GONE);
                        findViewById(R.id.device5_listview).setVisibility(View.GONE);
                        findViewById(R.id.device5_listview_underline).setVisibility(View.GONE);

                        // Listeners are replaced on every redraw, so a tap acts on device_array as
                        // of the latest refresh. The index passed is the row number minus one.
                        device1_listview_layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Taps are dropped while the loading overlay is up.
                                if (!loading_btn_flag) {
                                    listview_used_btn_click(0);
                                }
                            }
                        });
                        break;
                    // Two devices: rows 1 and 2 are filled from indices 0 and 1, and rows 3 to 5
                    // are hidden.
                    case 2:
                        // 리스트뷰 O
                        findViewById(R.id.main_list_view).setVisibility(View.VISIBLE);
                        // NULL 텍스트뷰 X
                        findViewById(R.id.main_null_textview).setVisibility(View.GONE);

                        // 기기 종류 이미지
                        if (device_array.get(0).getKind() == 1) {
                            device1_listview_img.setImageResource(R.drawable.list_tag);
                        } else if (device_array.get(0).getKind() == 2) {
                            device1_listview_img.setImageResource(R.drawable.list_card);
                        } else if (device_array.get(0).getKind() == 3) {
                            device1_listview_img.setImageResource(R.drawable.list_myhero);
                        } else if (device_array.get(0).getKind() == 5) {
                            device1_listview_img.setImageResource(R.drawable.list_wallet);
                        }

                        device1_listview_nickname.setText(device_array.get(0).getDevicename());
                        if (device_array.get(0).getUsed() == 1) {
                            if (device_array.get(0).getConnect_state() == 2) {
                                device1_listview_status.setText(getString(R.string.device_state_connect));
                                device1_listview_status_img.setImageResource(R.drawable.main_list_on);
                            } else if (device_array.get(0).getConnect_state() == 1) {
                                device1_listview_status.setText(getString(R.string.device_state_near));
                                device1_listview_status_img.setImageResource(R.drawable.main_list_near);
                            } else {
                                device1_listview_status.setText(getString(R.string.device_state_disconnect));
                                device1_listview_status_img.setImageResource(R.drawable.main_list_off);
                            }
                            list1_used_img.setImageResource(R.drawable.main_line_tag_on);
                        } else {
                            device1_listview_status.setText(getString(R.string.device_state_disconnect));
                            device1_listview_status_img.setImageResource(R.drawable.main_list_disable);
                            list1_used_img.setImageResource(R.drawable.main_line_tag_omm);
                        }

                        // Row 2 uses index 1 with the same kind, status and used-marker rules as
                        // row 1.
                        if (device_array.get(1).getKind() == 1) {
                            device2_listview_img.setImageResource(R.drawable.list_tag);
                        } else if (device_array.get(1).getKind() == 2) {
                            device2_listview_img.setImageResource(R.drawable.list_card);
                        } else if (device_array.get(1).getKind() == 3) {
                            device2_listview_img.setImageResource(R.drawable.list_myhero);
                        } else if (device_array.get(1).getKind() == 5) {
                            device2_listview_img.setImageResource(R.drawable.list_wallet);
                        }

                        device2_listview_nickname.setText(device_array.get(1).getDevicename());
                        if (device_array.get(1).getUsed() == 1) {
                            if (device_array.get(1).getConnect_state() == 2) {
                                device2_listview_status.setText(getString(R.string.device_state_connect));
                                device2_listview_status_img.setImageResource(R.drawable.main_list_on);
                            } else if (device_array.get(1).getConnect_state() == 1) {
                                device2_listview_status.setText(getString(R.string.device_state_near));
                                device2_listview_status_img.setImageResource(R.drawable.main_list_near);
                            } else {
                                device2_listview_status.setText(getString(R.string.device_state_disconnect));
                                device2_listview_status_img.setImageResource(R.drawable.main_list_off);
                            }
                            list2_used_img.setImageResource(R.drawable.main_line_tag_on);
                        } else {
                            device2_listview_status.setText(getString(R.string.device_state_disconnect));
                            device2_listview_status_img.setImageResource(R.drawable.main_list_disable);
                            list2_used_img.setImageResource(R.drawable.main_line_tag_omm);
                        }

                        // With two devices, rows 3 to 5 and their underlines are hidden.
                        findViewById(R.id.device3_listview).setVisibility(View.GONE);
                        findViewById(R.id.device3_listview_underline).setVisibility(View.GONE);
                        findViewById(R.id.device4_listview).setVisibility(View.GONE);
                        findViewById(R.id.device4_listview_underline).setVisibility(View.GONE);
                        findViewById(R.id.device5_listview).setVisibility(View.GONE);
                        findViewById(R.id.device5_listview_underline).setVisibility(View.GONE);

                        // Each filled row gets its own listener. Rows that are not filled keep
                        // whatever listener they had before.
                        device1_listview_layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!loading_btn_flag) {
                                    listview_used_btn_click(0);
                                }
                            }
                        });
                        device2_listview_layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!loading_btn_flag) {
                                    listview_used_btn_click(1);
                                }
                            }
                        });
                        break;
                    // Three devices: indices 0 to 2 fill rows 1 to 3.
                    case 3:
                        // 리스트뷰 O
                        findViewById(R.id.main_list_view).setVisibility(View.VISIBLE);
                        // NULL 텍스트뷰 X
                        findViewById(R.id.main_null_textview).setVisibility(View.GONE);

                        // 기기 종류 이미지
                        if (device_array.get(0).getKind() == 1) {
                            device1_listview_img.setImageResource(R.drawable.list_tag);
                        } else if (device_array.get(0).getKind() == 2) {
                            device1_listview_img.setImageResource(R.drawable.list_card);
                        } else if (device_array.get(0).getKind() == 3) {
                            device1_listview_img.setImageResource(R.drawable.list_myhero);
                        } else if (device_array.get(0).getKind() == 5) {
                            device1_listview_img.setImageResource(R.drawable.list_wallet);
                        }

                        device1_listview_nickname.setText(device_array.get(0).getDevicename());
                        if (device_array.get(0).getUsed() == 1) {
                            if (device_array.get(0).getConnect_state() == 2) {
                                device1_listview_status.setText(getString(R.string.device_state_connect));
                                device1_listview_status_img.setImageResource(R.drawable.main_list_on);
                            } else if (device_array.get(0).getConnect_state() == 1) {
                                device1_listview_status.setText(getString(R.string.device_state_near));
                                device1_listview_status_img.setImageResource(R.drawable.main_list_near);
                            } else {
                                device1_listview_status.setText(getString(R.string.device_state_disconnect));
                                device1_listview_status_img.setImageResource(R.drawable.main_list_off);
                            }
                            list1_used_img.setImageResource(R.drawable.main_line_tag_on);
                        } else {
                            device1_listview_status.setText(getString(R.string.device_state_disconnect));
                            device1_listview_status_img.setImageResource(R.drawable.main_list_disable);
                            list1_used_img.setImageResource(R.drawable.main_line_tag_omm);
                        }

                        if (device_array.get(1).getKind() == 1) {
                            device2_listview_img.setImageResource(R.drawable.list_tag);
                        } else if (device_array.get(1).getKind() == 2) {
                            device2_listview_img.setImageResource(R.drawable.list_card);
                        } else if (device_array.get(1).getKind() == 3) {
                            device2_listview_img.setImageResource(R.drawable.list_myhero);
                        } else if (device_array.get(1).getKind() == 5) {
                            device2_listview_img.setImageResource(R.drawable.list_wallet);
                        }

                        device2_listview_nickname.setText(device_array.get(1).getDevicename());
                        if (device_array.get(1).getUsed() == 1) {
                            if (device_array.get(1).getConnect_state() == 2) {
                                device2_listview_status.setText(getString(R.string.device_state_connect));
                                device2_listview_status_img.setImageResource(R.drawable.main_list_on);
                            } else if (device_array.get(1).getConnect_state() == 1) {
                                device2_listview_status.setText(getString(R.string.device_state_near));
                                device2_listview_status_img.setImageResource(R.drawable.main_list_near);
                            } else {
                                device2_listview_status.setText(getString(R.string.device_state_disconnect));
                                device2_listview_status_img.setImageResource(R.drawable.main_list_off);
                            }
                            list2_used_img.setImageResource(R.drawable.main_line_tag_on);
                        } else {
                            device2_listview_status.setText(getString(R.string.device_state_disconnect));
                            device2_listview_status_img.setImageResource(R.drawable.main_list_disable);
                            list2_used_img.setImageResource(R.drawable.main_line_tag_omm);
                        }

                        // Row 3 comes from index 2.
                        if (device_array.get(2).getKind() == 1) {
                            device3_listview_img.setImageResource(R.drawable.list_tag);
                        } else if (device_array.get(2).getKind() == 2) {
                            device3_listview_img.setImageResource(R.drawable.list_card);
                        } else if (device_array.get(2).getKind() == 3) {
                            device3_listview_img.setImageResource(R.drawable.list_myhero);
                        } else if (device_array.get(2).getKind() == 5) {
                            device3_listview_img.setImageResource(R.drawable.list_wallet);
                        }

                        device3_listview_nickname.setText(device_array.get(2).getDevicename());
                        if (device_array.get(2).getUsed() == 1) {
                            if (device_array.get(2).getConnect_state() == 2) {
                                device3_listview_status.setText(getString(R.string.device_state_connect));
                                device3_listview_status_img.setImageResource(R.drawable.main_list_on);
                            } else if (device_array.get(2).getConnect_state() == 1) {
                                device3_listview_status.setText(getString(R.string.device_state_near));
                                device3_listview_status_img.setImageResource(R.drawable.main_list_near);
                            } else {
                                device3_listview_status.setText(getString(R.string.device_state_disconnect));
                                device3_listview_status_img.setImageResource(R.drawable.main_list_off);
                            }
                            list3_used_img.setImageResource(R.drawable.main_line_tag_on);
                        } else {
                            device3_listview_status.setText(getString(R.string.device_state_disconnect));
                            device3_listview_status_img.setImageResource(R.drawable.main_list_disable);
                            list3_used_img.setImageResource(R.drawable.main_line_tag_omm);
                        }

                        // With three devices, only rows 4 and 5 are hidden.
                        findViewById(R.id.device4_listview).setVisibility(View.GONE);
                        findViewById(R.id.device4_listview_underline).setVisibility(View.GONE);
                        findViewById(R.id.device5_listview).setVisibility(View.GONE);
                        findViewById(R.id.device5_listview_underline).setVisibility(View.GONE);

                        device1_listview_layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!loading_btn_flag) {
                                    listview_used_btn_click(0);
                                }
                            }
                        });
                        device2_listview_layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!loading_btn_flag) {
                                    listview_used_btn_click(1);
                                }
                            }
                        });
                        device3_listview_layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!loading_btn_flag) {
                                    listview_used_btn_click(2);
                                }
                            }
                        });
                        break;
                    // Four devices: indices 0 to 3 fill rows 1 to 4, and only row 5 is hidden.
                    case 4:
                        // 리스트뷰 O
                        findViewById(R.id.main_list_view).setVisibility(View.VISIBLE);
                        // NULL 텍스트뷰 X
                        findViewById(R.id.main_null_textview).setVisibility(View.GONE);

                        // 기기 종류 이미지
                        if (device_array.get(0).getKind() == 1) {
                            device1_listview_img.setImageResource(R.drawable.list_tag);
                        } else if (device_array.get(0).getKind() == 2) {
                            device1_listview_img.setImageResource(R.drawable.list_card);
                        } else if (device_array.get(0).getKind() == 3) {
                            device1_listview_img.setImageResource(R.drawable.list_myhero);
                        } else if (device_array.get(0).getKind() == 5) {
                            device1_listview_img.setImageResource(R.drawable.list_wallet);
                        }

                        device1_listview_nickname.setText(device_array.get(0).getDevicename());
                        if (device_array.get(0).getUsed() == 1) {
                            if (device_array.get(0).getConnect_state() == 2) {
                                device1_listview_status.setText(getString(R.string.device_state_connect));
                                device1_listview_status_img.setImageResource(R.drawable.main_list_on);
                            } else if (device_array.get(0).getConnect_state() == 1) {
                                device1_listview_status.setText(getString(R.string.device_state_near));
                                device1_listview_status_img.setImageResource(R.drawable.main_list_near);
                            } else {
                                device1_listview_status.setText(getString(R.string.device_state_disconnect));
                                device1_listview_status_img.setImageResource(R.drawable.main_list_off);
                            }
                            list1_used_img.setImageResource(R.drawable.main_line_tag_on);
                        } else {
                            device1_listview_status.setText(getString(R.string.device_state_disconnect));
                            device1_listview_status_img.setImageResource(R.drawable.main_list_disable);
                            list1_used_img.setImageResource(R.drawable.main_line_tag_omm);
                        }

                        if (device_array.get(1).getKind() == 1) {
                            device2_listview_img.setImageResource(R.drawable.list_tag);
                        } else if (device_array.get(1).getKind() == 2) {
                            device2_listview_img.setImageResource(R.drawable.list_card);
                        } else if (device_array.get(1).getKind() == 3) {
                            device2_listview_img.setImageResource(R.drawable.list_myhero);
                        } else if (device_array.get(1).getKind() == 5) {
                            device2_listview_img.setImageResource(R.drawable.list_wallet);
                        }

                        device2_listview_nickname.setText(device_array.get(1).getDevicename());
                        if (device_array.get(1).getUsed() == 1) {
                            if (device_array.get(1).getConnect_state() == 2) {
                                device2_listview_status.setText(getString(R.string.device_state_connect));
                                device2_listview_status_img.setImageResource(R.drawable.main_list_on);
                            } else if (device_array.get(1).getConnect_state() == 1) {
                                device2_listview_status.setText(getString(R.string.device_state_near));
                                device2_listview_status_img.setImageResource(R.drawable.main_list_near);
                            } else {
                                device2_listview_status.setText(getString(R.string.device_state_disconnect));
                                device2_listview_status_img.setImageResource(R.drawable.main_list_off);
                            }
                            list2_used_img.setImageResource(R.drawable.main_line_tag_on);
                        } else {
                            device2_listview_status.setText(getString(R.string.device_state_disconnect));
                            device2_listview_status_img.setImageResource(R.drawable.main_list_disable);
                            list2_used_img.setImageResource(R.drawable.main_line_tag_omm);
                        }

                        if (device_array.get(2).getKind() == 1) {
                            device3_listview_img.setImageResource(R.drawable.list_tag);
                        } else if (device_array.get(2).getKind() == 2) {
                            device3_listview_img.setImageResource(R.drawable.list_card);
                        } else if (device_array.get(2).getKind() == 3) {
                            device3_listview_img.setImageResource(R.drawable.list_myhero);
                        } else if (device_array.get(2).getKind() == 5) {
                            device3_listview_img.setImageResource(R.drawable.list_wallet);
                        }

                        device3_listview_nickname.setText(device_array.get(2).getDevicename());
                        if (device_array.get(2).getUsed() == 1) {
                            if (device_array.get(2).getConnect_state() == 2) {
                                device3_listview_status.setText(getString(R.string.device_state_connect));
                                device3_listview_status_img.setImageResource(R.drawable.main_list_on);
                            } else if (device_array.get(2).getConnect_state() == 1) {
                                device3_listview_status.setText(getString(R.string.device_state_near));
                                device3_listview_status_img.setImageResource(R.drawable.main_list_near);
                            } else {
                                device3_listview_status.setText(getString(R.string.device_state_disconnect));
                                device3_listview_status_img.setImageResource(R.drawable.main_list_off);
                            }
                            list3_used_img.setImageResource(R.drawable.main_line_tag_on);
                        } else {
                            device3_listview_status.setText(getString(R.string.device_state_disconnect));
                            device3_listview_status_img.setImageResource(R.drawable.main_list_disable);
                            list3_used_img.setImageResource(R.drawable.main_line_tag_omm);
                        }

                        // Row 4 comes from index 3.
                        if (device_array.get(3).getKind() == 1) {
                            device4_listview_img.setImageResource(R.drawable.list_tag);
                        } else if (device_array.get(3).getKind() == 2) {
                            device4_listview_img.setImageResource(R.drawable.list_card);
                        } else if (device_array.get(3).getKind() == 3) {
                            device4_listview_img.setImageResource(R.drawable.list_myhero);
                        } else if (device_array.get(3).getKind() == 5) {
                            device4_listview_img.setImageResource(R.drawable.list_wallet);
                        }

                        device4_listview_nickname.setText(device_array.get(3).getDevicename());
                        if (device_array.get(3).getUsed() == 1) {
                            if (device_array.get(3).getConnect_state() == 2) {
                                device4_listview_status.setText(getString(R.string.device_state_connect));
                                device4_listview_status_img.setImageResource(R.drawable.main_list_on);
                            } else if (device_array.get(3).getConnect_state() == 1) {
                                device4_listview_status.setText(getString(R.string.device_state_near));
                                device4_listview_status_img.setImageResource(R.drawable.main_list_near);
                            } else {
                                device4_listview_status.setText(getString(R.string.device_state_disconnect));
                                device4_listview_status_img.setImageResource(R.drawable.main_list_off);
                            }
                            list4_used_img.setImageResource(R.drawable.main_line_tag_on);
                        } else {
                            device4_listview_status.setText(getString(R.string.device_state_disconnect));
                            device4_listview_status_img.setImageResource(R.drawable.main_list_disable);
                            list4_used_img.setImageResource(R.drawable.main_line_tag_omm);
                        }

                        findViewById(R.id.device5_listview).setVisibility(View.GONE);
                        findViewById(R.id.device5_listview_underline).setVisibility(View.GONE);

                        device1_listview_layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!loading_btn_flag) {
                                    listview_used_btn_click(0);
                                }
                            }
                        });
                        device2_listview_layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!loading_btn_flag) {
                                    listview_used_btn_click(1);
                                }
                            }
                        });
                        device3_listview_layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!loading_btn_flag) {
                                    listview_used_btn_click(2);
                                }
                            }
                        });
                        device4_listview_layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!loading_btn_flag) {
                                    listview_used_btn_click(3);
                                }
                            }
                        });
                        break;
                    // Five devices: every row is filled, none is hidden, and all five get a
                    // listener.
                    case 5:
                        // 리스트뷰 O
                        findViewById(R.id.main_list_view).setVisibility(View.VISIBLE);
                        // NULL 텍스트뷰 X
                        findViewById(R.id.main_null_textview).setVisibility(View.GONE);

                        // 기기 종류 이미지
                        if (device_array.get(0).getKind() == 1) {
                            device1_listview_img.setImageResource(R.drawable.list_tag);
                        } else if (device_array.get(0).getKind() == 2) {
                            device1_listview_img.setImageResource(R.drawable.list_card);
                        } else if (device_array.get(0).getKind() == 3) {
                            device1_listview_img.setImageResource(R.drawable.list_myhero);
                        } else if (device_array.get(0).getKind() == 5) {
                            device1_listview_img.setImageResource(R.drawable.list_wallet);
                        }

                        device1_listview_nickname.setText(device_array.get(0).getDevicename());
                        if (device_array.get(0).getUsed() == 1) {
                            if (device_array.get(0).getConnect_state() == 2) {
                                device1_listview_status.setText(getString(R.string.device_state_connect));
                                device1_listview_status_img.setImageResource(R.drawable.main_list_on);
                            } else if (device_array.get(0).getConnect_state() == 1) {
                                device1_listview_status.setText(getString(R.string.device_state_near));
                                device1_listview_status_img.setImageResource(R.drawable.main_list_near);
                            } else {
                                device1_listview_status.setText(getString(R.string.device_state_disconnect));
                                device1_listview_status_img.setImageResource(R.drawable.main_list_off);
                            }
                            list1_used_img.setImageResource(R.drawable.main_line_tag_on);
                        } else {
                            device1_listview_status.setText(getString(R.string.device_state_disconnect));
                            device1_listview_status_img.setImageResource(R.drawable.main_list_disable);
                            list1_used_img.setImageResource(R.drawable.main_line_tag_omm);
                        }

                        if (device_array.get(1).getKind() == 1) {
                            device2_listview_img.setImageResource(R.drawable.list_tag);
                        } else if (device_array.get(1).getKind() == 2) {
                            device2_listview_img.setImageResource(R.drawable.list_card);
                        } else if (device_array.get(1).getKind() == 3) {
                            device2_listview_img.setImageResource(R.drawable.list_myhero);
                        } else if (device_array.get(1).getKind() == 5) {
                            device2_listview_img.setImageResource(R.drawable.list_wallet);
                        }

                        device2_listview_nickname.setText(device_array.get(1).getDevicename());
                        if (device_array.get(1).getUsed() == 1) {
                            if (device_array.get(1).getConnect_state() == 2) {
                                device2_listview_status.setText(getString(R.string.device_state_connect));
                                device2_listview_status_img.setImageResource(R.drawable.main_list_on);
                            } else if (device_array.get(1).getConnect_state() == 1) {
                                device2_listview_status.setText(getString(R.string.device_state_near));
                                device2_listview_status_img.setImageResource(R.drawable.main_list_near);
                            } else {
                                device2_listview_status.setText(getString(R.string.device_state_disconnect));
                                device2_listview_status_img.setImageResource(R.drawable.main_list_off);
                            }
                            list2_used_img.setImageResource(R.drawable.main_line_tag_on);
                        } else {
                            device2_listview_status.setText(getString(R.string.device_state_disconnect));
                            device2_listview_status_img.setImageResource(R.drawable.main_list_disable);
                            list2_used_img.setImageResource(R.drawable.main_line_tag_omm);
                        }

                        if (device_array.get(2).getKind() == 1) {
                            device3_listview_img.setImageResource(R.drawable.list_tag);
                        } else if (device_array.get(2).getKind() == 2) {
                            device3_listview_img.setImageResource(R.drawable.list_card);
                        } else if (device_array.get(2).getKind() == 3) {
                            device3_listview_img.setImageResource(R.drawable.list_myhero);
                        } else if (device_array.get(2).getKind() == 5) {
                            device3_listview_img.setImageResource(R.drawable.list_wallet);
                        }

                        device3_listview_nickname.setText(device_array.get(2).getDevicename());
                        if (device_array.get(2).getUsed() == 1) {
                            if (device_array.get(2).getConnect_state() == 2) {
                                device3_listview_status.setText(getString(R.string.device_state_connect));
                                device3_listview_status_img.setImageResource(R.drawable.main_list_on);
                            } else if (device_array.get(2).getConnect_state() == 1) {
                                device3_listview_status.setText(getString(R.string.device_state_near));
                                device3_listview_status_img.setImageResource(R.drawable.main_list_near);
                            } else {
                                device3_listview_status.setText(getString(R.string.device_state_disconnect));
                                device3_listview_status_img.setImageResource(R.drawable.main_list_off);
                            }
                            list3_used_img.setImageResource(R.drawable.main_line_tag_on);
                        } else {
                            device3_listview_status.setText(getString(R.string.device_state_disconnect));
                            device3_listview_status_img.setImageResource(R.drawable.main_list_disable);
                            list3_used_img.setImageResource(R.drawable.main_line_tag_omm);
                        }

                        if (device_array.get(3).getKind() == 1) {
                            device4_listview_img.setImageResource(R.drawable.list_tag);
                        } else if (device_array.get(3).getKind() == 2) {
                            device4_listview_img.setImageResource(R.drawable.list_card);
                        } else if (device_array.get(3).getKind() == 3) {
                            device4_listview_img.setImageResource(R.drawable.list_myhero);
                        } else if (device_array.get(3).getKind() == 5) {
                            device4_listview_img.setImageResource(R.drawable.list_wallet);
                        }

                        device4_listview_nickname.setText(device_array.get(3).getDevicename());
                        if (device_array.get(3).getUsed() == 1) {
                            if (device_array.get(3).getConnect_state() == 2) {
                                device4_listview_status.setText(getString(R.string.device_state_connect));
                                device4_listview_status_img.setImageResource(R.drawable.main_list_on);
                            } else if (device_array.get(3).getConnect_state() == 1) {
                                device4_listview_status.setText(getString(R.string.device_state_near));
                                device4_listview_status_img.setImageResource(R.drawable.main_list_near);
                            } else {
                                device4_listview_status.setText(getString(R.string.device_state_disconnect));
                                device4_listview_status_img.setImageResource(R.drawable.main_list_off);
                            }
                            list4_used_img.setImageResource(R.drawable.main_line_tag_on);
                        } else {
                            device4_listview_status.setText(getString(R.string.device_state_disconnect));
                            device4_listview_status_img.setImageResource(R.drawable.main_list_disable);
                            list4_used_img.setImageResource(R.drawable.main_line_tag_omm);
                        }

                        // Row 5 comes from index 4, the last slot. There is no row for a sixth
                        // device.
                        if (device_array.get(4).getKind() == 1) {
                            device5_listview_img.setImageResource(R.drawable.list_tag);
                        } else if (device_array.get(4).getKind() == 2) {
                            device5_listview_img.setImageResource(R.drawable.list_card);
                        } else if (device_array.get(4).getKind() == 3) {
                            device5_listview_img.setImageResource(R.drawable.list_myhero);
                        } else if (device_array.get(4).getKind() == 5) {
                            device5_listview_img.setImageResource(R.drawable.list_wallet);
                        }

                        device5_listview_nickname.setText(device_array.get(4).getDevicename());
                        if (device_array.get(4).getUsed() == 1) {
                            if (device_array.get(4).getConnect_state() == 2) {
                                device5_listview_status.setText(getString(R.string.device_state_connect));
                                device5_listview_status_img.setImageResource(R.drawable.main_list_on);
                            } else if (device_array.get(4).getConnect_state() == 1) {
                                device5_listview_status.setText(getString(R.string.device_state_near));
                                device5_listview_status_img.setImageResource(R.drawable.main_list_near);
                            } else {
                                device5_listview_status.setText(getString(R.string.device_state_disconnect));
                                device5_listview_status_img.setImageResource(R.drawable.main_list_off);
                            }
                            list5_used_img.setImageResource(R.drawable.main_line_tag_on);
                        } else {
                            device5_listview_status.setText(getString(R.string.device_state_disconnect));
                            device5_listview_status_img.setImageResource(R.drawable.main_list_disable);
                            list5_used_img.setImageResource(R.drawable.main_line_tag_omm);
                        }

                        device1_listview_layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!loading_btn_flag) {
                                    listview_used_btn_click(0);
                                }
                            }
                        });
                        device2_listview_layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!loading_btn_flag) {
                                    listview_used_btn_click(1);
                                }
                            }
                        });
                        device3_listview_layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!loading_btn_flag) {
                                    listview_used_btn_click(2);
                                }
                            }
                        });
                        device4_listview_layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!loading_btn_flag) {
                                    listview_used_btn_click(3);
                                }
                            }
                        });
                        device5_listview_layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!loading_btn_flag) {
                                    listview_used_btn_click(4);
                                }
                            }
                        });
                        break;
                }
            } else if (msg.what == 2) {
                // The login type is read from the user_array loaded before this message, and only
                // afterwards is the list reloaded from the DB. For a non-local account the email
                // text is left unchanged.
                if (user_array.get(0).getSocial_login().equals("local")) {
                    // After the reload, index 0 must still exist for the email line below.
                    user_array = dbHelper.getAllUserData();        //2.DB에서 user_array 다시 받아오기.
                    side_menu_email_text.setText(user_array.get(0).getEmail());
                }
            } else if (msg.what == 3) {
                // Cleared before the restart so the registration button works again.
                button_flag = false;

                // Unregister and unbind before starting the new instance. Each step is wrapped so
                // that a receiver never registered or a tracker never bound does not stop the
                // restart.
                try {
                    LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mReceiver);
                } catch (Exception e) {
                }

                try {
                    smartTracker.unbind(getApplicationContext());
                } catch (Exception e) {
                }

                // Reuses this activity's own launching Intent, extras included, to start a fresh
                // copy. Nothing here calls finish(), so the current instance is not closed by this
                // message.
                Intent intent = getIntent();
                // Suppresses the transition so the restart looks like an in-place refresh.
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
            } else if (msg.what == 4) {
                // Tracker-state refresh. It reloads and reverses like message 1, but takes tracker
                // state as reported, with no deviceN_start override and no scan start or stop.
                device_array = dbHelper.getAllDeviceData();
                Collections.reverse(device_array);
                if (device_array.size() != 0) {  // 트래커 상태 반영
                    for (int i = 0; i < device_array.size(); i++) {
                        // Every device gets its raw state here, not only the first five.
                        device_array.get(i).setConnect_state(smartTracker.getTrackers_state(device_array.get(i).getMac()));
                    }
                }

                // Same bounds rule as message 1: device_array_position must be -1 or below size().
                if (device_array_position != -1) {  // 현재등록기기 사용 표시
                    if (device_array.get(device_array_position).getUsed() == 1) {
                        main_state_img.setImageResource(R.drawable.main_line_tag_on);
                    } else {
                        main_state_img.setImageResource(R.drawable.main_line_tag_omm);
                    }
                }

                ImageView device1_listview_img = (ImageView) findViewById(R.id.device1_listview_img);
                TextView device1_listview_nickname = (TextView) findViewById(R.id.device1_listview_nickname);
                ImageView device1_listview_status_img = (ImageView) findViewById(R.id.device1_listview_status_img);
                TextView device1_listview_status = (TextView) findViewById(R.id.device1_listview_status);
                RelativeLayout device1_listview_layout = (RelativeLayout) findViewById(R.id.device1_listview_used_false);
                ImageView device2_listview_img = (ImageView) findViewById(R.id.device2_listview_img);
                TextView device2_listview_nickname = (TextView) findViewById(R.id.device2_listview_nickname);
                ImageView device2_listview_status_img = (ImageView) findViewById(R.id.device2_listview_status_img);
                TextView device2_listview_status = (TextView) findViewById(R.id.device2_listview_status);
                RelativeLayout device2_listview_layout = (RelativeLayout) findViewById(R.id.device2_listview_used_false);
                ImageView device3_listview_img = (ImageView) findViewById(R.id.device3_listview_img);
                TextView device3_listview_nickname = (TextView) findViewById(R.id.device3_listview_nickname);
                ImageView device3_listview_status_img = (ImageView) findViewById(R.id.device3_listview_status_img);
                TextView device3_listview_status = (TextView) findViewById(R.id.device3_listview_status);
                RelativeLayout device3_listview_layout = (RelativeLayout) findViewById(R.id.device3_listview_used_false);
                ImageView device4_listview_img = (ImageView) findViewById(R.id.device4_listview_img);
                TextView device4_listview_nickname = (TextView) findViewById(R.id.device4_listview_nickname);
                ImageView device4_listview_status_img = (ImageView) findViewById(R.id.device4_listview_status_img);
                TextView device4_listview_status = (TextView) findViewById(R.id.device4_listview_status);
                RelativeLayout device4_listview_layout = (RelativeLayout) findViewById(R.id.device4_listview_used_false);
                ImageView device5_listview_img = (ImageView) findViewById(R.id.device5_listview_img);
                TextView device5_listview_nickname = (TextView) findViewById(R.id.device5_listview_nickname);
                ImageView device5_listview_status_img = (ImageView) findViewById(R.id.device5_listview_status_img);
                TextView device5_listview_status = (TextView) findViewById(R.id.device5_listview_status);
                RelativeLayout device5_listview_layout = (RelativeLayout) findViewById(R.id.device5_listview_used_false);

                // Same row layout as message 1, but the status has only two outcomes here. State 2
                // is connected; anything else, 1 included, is disconnected. getUsed() is not
                // checked and the listN_used_img markers are not touched.
                switch (device_array.size()) {
                    case 0:
                        // 리스트뷰 X
                        findViewById(R.id.main_list_view).setVisibility(View.GONE);
                        // NULL 텍스트뷰 O
                        findViewById(R.id.main_null_textview).setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        // 리스트뷰 O
                        findViewById(R.id.main_list_view).setVisibility(View.VISIBLE);
                        // NULL 텍스트뷰 X
                        findViewById(R.id.main_null_textview).setVisibility(View.GONE);

                        // 기기 종류 이미지
                        if (device_array.get(0).getKind() == 1) {
                            device1_listview_img.setImageResource(R.drawable.list_tag);
                        } else if (device_array.get(0).getKind() == 2) {
                            device1_listview_img.setImageResource(R.drawable.list_card);
                        } else if (device_array.get(0).getKind() == 3) {
                            device1_listview_img.setImageResource(R.drawable.list_myhero);
                        } else if (device_array.get(0).getKind() == 5) {
                            device1_listview_img.setImageResource(R.drawable.list_wallet);
                        }

                        device1_listview_nickname.setText(device_array.get(0).getDevicename());
                        // An unused device with state 2 still shows as connected in this message.
                        if (device_array.get(0).getConnect_state() == 2) {
                            device1_listview_status.setText(getString(R.string.device_state_connect));
                            device1_listview_status_img.setImageResource(R.drawable.main_list_on);
                        } else {
                            // A near state of 1 falls into this branch and is shown as
                            // disconnected with the off icon.
                            device1_listview_status.setText(getString(R.string.device_state_disconnect));
                            device1_listview_status_img.setImageResource(R.drawable.main_list_off);
                        }

                        // Hiding follows the same pattern as message 1: rows past the count and
                        // their underlines go GONE.
                        findViewById(R.id.device2_listview).setVisibility(View.GONE);
                        findViewById(R.id.device2_listview_underline).setVisibility(View.GONE);
                        findViewById(R.id.device3_listview).setVisibility(View.GONE);
                        findViewById(R.id.device3_listview_underline).setVisibility(View.GONE);
                        findViewById(R.id.device4_listview).setVisibility(View.GONE);
                        findViewById(R.id.device4_listview_underline).setVisibility(View.GONE);
                        findViewById(R.id.device5_listview).setVisibility(View.GONE);
                        findViewById(R.id.device5_listview_underline).setVisibility(View.GONE);

                        device1_listview_layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!loading_btn_flag) {
                                    listview_used_btn_click(0);
                                }
                            }
                        });
                        break;
                    case 2:
                        // 리스트뷰 O
                        findViewById(R.id.main_list_view).setVisibility(View.VISIBLE);
                        // NULL 텍스트뷰 X
                        findViewById(R.id.main_null_textview).setVisibility(View.GONE);

                        // 기기 종류 이미지
                        if (device_array.get(0).getKind() == 1) {
                            device1_listview_img.setImageResource(R.drawable.list_tag);
                        } else if (device_array.get(0).getKind() == 2) {
                            device1_listview_img.setImageResource(R.drawable.list_card);
                        } else if (device_array.get(0).getKind() == 3) {
                            device1_listview_img.setImageResource(R.drawable.list_myhero);
                        } else if (device_array.get(0).getKind() == 5) {
                            device1_listview_img.setImageResource(R.drawable.list_wallet);
                        }

                        device1_listview_nickname.setText(device_array.get(0).getDevicename());
                        if (device_array.get(0).getConnect_state() == 2) {
                            device1_listview_status.setText(getString(R.string.device_state_connect));
                            device1_listview_status_img.setImageResource(R.drawable.main_list_on);
                        } else {
                            device1_listview_status.setText(getString(R.string.device_state_disconnect));
                            device1_listview_status_img.setImageResource(R.drawable.main_list_off);
                        }

                        if (device_array.get(1).getKind() == 1) {
                            device2_listview_img.setImageResource(R.drawable.list_tag);
                        } else if (device_array.get(1).getKind() == 2) {
                            device2_listview_img.setImageResource(R.drawable.list_card);
                        } else if (device_array.get(1).getKind() == 3) {
                            device2_listview_img.setImageResource(R.drawable.list_myhero);
                        } else if (device_array.get(1).getKind() == 5) {
                            device2_listview_img.setImageResource(R.drawable.list_wallet);
                        }

                        device2_listview_nickname.setText(device_array.get(1).getDevicename());
                        if (device_array.get(1).getConnect_state() == 2) {
                            device2_listview_status.setText(getString(R.string.device_state_connect));
                            device2_listview_status_img.setImageResource(R.drawable.main_list_on);
                        } else {
                            device2_listview_status.setText(getString(R.string.device_state_disconnect));
                            device2_listview_status_img.setImageResource(R.drawable.main_list_off);
                        }

                        findViewById(R.id.device3_listview).setVisibility(View.GONE);
                        findViewById(R.id.device3_listview_underline).setVisibility(View.GONE);
                        findViewById(R.id.device4_listview).setVisibility(View.GONE);
                        findViewById(R.id.device4_listview_underline).setVisibility(View.GONE);
                        findViewById(R.id.device5_listview).setVisibility(View.GONE);
                        findViewById(R.id.device5_listview_underline).setVisibility(View.GONE);

                        device1_listview_layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!loading_btn_flag) {
                                    listview_used_btn_click(0);
                                }
                            }
                        });
                        device2_listview_layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!loading_btn_flag) {
                                    listview_used_btn_click(1);
                                }
                            }
                        });
                        break;
                    case 3:
                        // 리스트뷰 O
                        findViewById(R.id.main_list_view).setVisibility(View.VISIBLE);
                        // NULL 텍스트뷰 X
                        findViewById(R.id.main_null_textview).setVisibility(View.GONE);

                        // 기기 종류 이미지
                        if (device_array.get(0).getKind() == 1) {
                            device1_listview_img.setImageResource(R.drawable.list_tag);
                        } else if (device_array.get(0).getKind() == 2) {
                            device1_listview_img.setImageResource(R.drawable.list_card);
                        } else if (device_array.get(0).getKind() == 3) {
                            device1_listview_img.setImageResource(R.drawable.list_myhero);
                        } else if (device_array.get(0).getKind() == 5) {
                            device1_listview_img.setImageResource(R.drawable.list_wallet);
                        }

                        device1_listview_nickname.setText(device_array.get(0).getDevicename());
                        if (device_array.get(0).getConnect_state() == 2) {
                            device1_listview_status.setText(getString(R.string.device_state_connect));
                            device1_listview_status_img.setImageResource(R.drawable.main_list_on);
                        } else {
                            device1_listview_status.setText(getString(R.string.device_state_disconnect));
                            device1_listview_status_img.setImageResource(R.drawable.main_list_off);
                        }

                        if (device_array.get(1).getKind() == 1) {
                            device2_listview_img.setImageResource(R.drawable.list_tag);
                        } else if (device_array.get(1).getKind() == 2) {
                            device2_listview_img.setImageResource(R.drawable.list_card);
                        } else if (device_array.get(1).getKind() == 3) {
                            device2_listview_img.setImageResource(R.drawable.list_myhero);
                        } else if (device_array.get(1).getKind() == 5) {
                            device2_listview_img.setImageResource(R.drawable.list_wallet);
                        }

                        device2_listview_nickname.setText(device_array.get(1).getDevicename());
                        if (device_array.get(1).getConnect_state() == 2) {
                            device2_listview_status.setText(getString(R.string.device_state_connect));
                            device2_listview_status_img.setImageResource(R.drawable.main_list_on);
                        } else {
                            device2_listview_status.setText(getString(R.string.device_state_disconnect));
                            device2_listview_status_img.setImageResource(R.drawable.main_list_off);
                        }

                        if (device_array.get(2).getKind() == 1) {
                            device3_listview_img.setImageResource(R.drawable.list_tag);
                        } else if (device_array.get(2).getKind() == 2) {
                            device3_listview_img.setImageResource(R.drawable.list_card);
                        } else if (device_array.get(2).getKind() == 3) {
                            device3_listview_img.setImageResource(R.drawable.list_myhero);
                        } else if (device_array.get(2).getKind() == 5) {
                            device3_listview_img.setImageResource(R.drawable.list_wallet);
                        }

                        device3_listview_nickname.setText(device_array.get(2).getDevicename());
                        if (device_array.get(2).getConnect_state() == 2) {
                            device3_listview_status.setText(getString(R.string.device_state_connect));
                            device3_listview_status_img.setImageResource(R.drawable.main_list_on);
                        } else {
                            device3_listview_status.setText(getString(R.string.device_state_disconnect));
                            device3_listview_status_img.setImageResource(R.drawable.main_list_off);
                        }

                        findViewById(R.id.device4_listview).setVisibility(View.GONE);
                        findViewById(R.id.device4_listview_underline).setVisibility(View.GONE);
                        findViewById(R.id.device5_listview).setVisibility(View.GONE);
                        findViewById(R.id.device5_listview_underline).setVisibility(View.GONE);

                        device1_listview_layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!loading_btn_flag) {
                                    listview_used_btn_click(0);
                                }
                            }
                        });
                        device2_listview_layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!loading_btn_flag) {
                                    listview_used_btn_click(1);
                                }
                            }
                        });
                        device3_listview_layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!loading_btn_flag) {
                                    listview_used_btn_click(2);
                                }
                            }
                        });
                        break;
                    case 4:
                        // 리스트뷰 O
                        findViewById(R.id.main_list_view).setVisibility(View.VISIBLE);
                        // NULL 텍스트뷰 X
                        findViewById(R.id.main_null_textview).setVisibility(View.GONE);

                        // 기기 종류 이미지
                        if (device_array.get(0).getKind() == 1) {
                            device1_listview_img.setImageResource(R.drawable.list_tag);
                        } else if (device_array.get(0).getKind() == 2) {
                            device1_listview_img.setImageResource(R.drawable.list_card);
                        } else if (device_array.get(0).getKind() == 3) {
                            device1_listview_img.setImageResource(R.drawable.list_myhero);
                        } else if (device_array.get(0).getKind() == 5) {
                            device1_listview_img.setImageResource(R.drawable.list_wallet);
                        }

                        device1_listview_nickname.setText(device_array.get(0).getDevicename());
                        if (device_array.get(0).getConnect_state() == 2) {
                            device1_listview_status.setText(getString(R.string.device_state_connect));
                            device1_listview_status_img.setImageResource(R.drawable.main_list_on);
                        } else {
                            device1_listview_status.setText(getString(R.string.device_state_disconnect));
                            device1_listview_status_img.setImageResource(R.drawable.main_list_off);
                        }

                        if (device_array.get(1).getKind() == 1) {
                            device2_listview_img.setImageResource(R.drawable.list_tag);
                        } else if (device_array.get(1).getKind() == 2) {
                            device2_listview_img.setImageResource(R.drawable.list_card);
                        } else if (device_array.get(1).getKind() == 3) {
                            device2_listview_img.setImageResource(R.drawable.list_myhero);
                        } else if (device_array.get(1).getKind() == 5) {
                            device2_listview_img.setImageResource(R.drawable.list_wallet);
                        }

                        device2_listview_nickname.setText(device_array.get(1).getDevicename());
                        if (device_array.get(1).getConnect_state() == 2) {
                            device2_listview_status.setText(getString(R.string.device_state_connect));
                            device2_listview_status_img.setImageResource(R.drawable.main_list_on);
                        } else {
                            device2_listview_status.setText(getString(R.string.device_state_disconnect));
                            device2_listview_status_img.setImageResource(R.drawable.main_list_off);
                        }

                        if (device_array.get(2).getKind() == 1) {
                            device3_listview_img.setImageResource(R.drawable.list_tag);
                        } else if (device_array.get(2).getKind() == 2) {
                            device3_listview_img.setImageResource(R.drawable.list_card);
                        } else if (device_array.get(2).getKind() == 3) {
                            device3_listview_img.setImageResource(R.drawable.list_myhero);
                        } else if (device_array.get(2).getKind() == 5) {
                            device3_listview_img.setImageResource(R.drawable.list_wallet);
                        }

                        device3_listview_nickname.setText(device_array.get(2).getDevicename());
                        if (device_array.get(2).getConnect_state() == 2) {
                            device3_listview_status.setText(getString(R.string.device_state_connect));
                            device3_listview_status_img.setImageResource(R.drawable.main_list_on);
                        } else {
                            device3_listview_status.setText(getString(R.string.device_state_disconnect));
                            device3_listview_status_img.setImageResource(R.drawable.main_list_off);
                        }

                        if (device_array.get(3).getKind() == 1) {
                            device4_listview_img.setImageResource(R.drawable.list_tag);
                        } else if (device_array.get(3).getKind() == 2) {
                            device4_listview_img.setImageResource(R.drawable.list_card);
                        } else if (device_array.get(3).getKind() == 3) {
                            device4_listview_img.setImageResource(R.drawable.list_myhero);
                        } else if (device_array.get(3).getKind() == 5) {
                            device4_listview_img.setImageResource(R.drawable.list_wallet);
                        }

                        device4_listview_nickname.setText(device_array.get(3).getDevicename());
                        if (device_array.get(3).getConnect_state() == 2) {
                            device4_listview_status.setText(getString(R.string.device_state_connect));
                            device4_listview_status_img.setImageResource(R.drawable.main_list_on);
                        } else {
                            device4_listview_status.setText(getString(R.string.device_state_disconnect));
                            device4_listview_status_img.setImageResource(R.drawable.main_list_off);
                        }

                        findViewById(R.id.device5_listview).setVisibility(View.GONE);
                        findViewById(R.id.device5_listview_underline).setVisibility(View.GONE);

                        device1_listview_layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!loading_btn_flag) {
                                    listview_used_btn_click(0);
                                }
                            }
                        });
                        device2_listview_layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!loading_btn_flag) {
                                    listview_used_btn_click(1);
                                }
                            }
                        });
                        device3_listview_layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!loading_btn_flag) {
                                    listview_used_btn_click(2);
                                }
                            }
                        });
                        device4_listview_layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!loading_btn_flag) {
                                    listview_used_btn_click(3);
                                }
                            }
                        });
                        break;
                    case 5:
                        // 리스트뷰 O
                        findViewById(R.id.main_list_view).setVisibility(View.VISIBLE);
                        // NULL 텍스트뷰 X
                        findViewById(R.id.main_null_textview).setVisibility(View.GONE);

                        // 기기 종류 이미지
                        if (device_array.get(0).getKind() == 1) {
                            device1_listview_img.setImageResource(R.drawable.list_tag);
                        } else if (device_array.get(0).getKind() == 2) {
                            device1_listview_img.setImageResource(R.drawable.list_card);
                        } else if (device_array.get(0).getKind() == 3) {
                            device1_listview_img.setImageResource(R.drawable.list_myhero);
                        } else if (device_array.get(0).getKind() == 5) {
                            device1_listview_img.setImageResource(R.drawable.list_wallet);
                        }

                        device1_listview_nickname.setText(device_array.get(0).getDevicename());
                        if (device_array.get(0).getConnect_state() == 2) {
                            device1_listview_status.setText(getString(R.string.device_state_connect));
                            device1_listview_status_img.setImageResource(R.drawable.main_list_on);
                        } else {
                            device1_listview_status.setText(getString(R.string.device_state_disconnect));
                            device1_listview_status_img.setImageResource(R.drawable.main_list_off);
                        }

                        if (device_array.get(1).getKind() == 1) {
                            device2_listview_img.setImageResource(R.drawable.list_tag);
                        } else if (device_array.get(1).getKind() == 2) {
                            device2_listview_img.setImageResource(R.drawable.list_card);
                        } else if (device_array.get(1).getKind() == 3) {
                            device2_listview_img.setImageResource(R.drawable.list_myhero);
                        } else if (device_array.get(1).getKind() == 5) {
                            device2_listview_img.setImageResource(R.drawable.list_wallet);
                        }

                        device2_listview_nickname.setText(device_array.get(1).getDevicename());
                        if (device_array.get(1).getConnect_state() == 2) {
                            device2_listview_status.setText(getString(R.string.device_state_connect));
                            device2_listview_status_img.setImageResource(R.drawable.main_list_on);
                        } else {
                            device2_listview_status.setText(getString(R.string.device_state_disconnect));
                            device2_listview_status_img.setImageResource(R.drawable.main_list_off);
                        }

                        if (device_array.get(2).getKind() == 1) {
                            device3_listview_img.setImageResource(R.drawable.list_tag);
                        } else if (device_array.get(2).getKind() == 2) {
                            device3_listview_img.setImageResource(R.drawable.list_card);
                        } else if (device_array.get(2).getKind() == 3) {
                            device3_listview_img.setImageResource(R.drawable.list_myhero);
                        } else if (device_array.get(2).getKind() == 5) {
                            device3_listview_img.setImageResource(R.drawable.list_wallet);
                        }

                        device3_listview_nickname.setText(device_array.get(2).getDevicename());
                        if (device_array.get(2).getConnect_state() == 2) {
                            device3_listview_status.setText(getString(R.string.device_state_connect));
                            device3_listview_status_img.setImageResource(R.drawable.main_list_on);
                        } else {
                            device3_listview_status.setText(getString(R.string.device_state_disconnect));
                            device3_listview_status_img.setImageResource(R.drawable.main_list_off);
                        }

                        if (device_array.get(3).getKind() == 1) {
                            device4_listview_img.setImageResource(R.drawable.list_tag);
                        } else if (device_array.get(3).getKind() == 2) {
                            device4_listview_img.setImageResource(R.drawable.list_card);
                        } else if (device_array.get(3).getKind() == 3) {
                            device4_listview_img.setImageResource(R.drawable.list_myhero);
                        } else if (device_array.get(3).getKind() == 5) {
                            device4_listview_img.setImageResource(R.drawable.list_wallet);
                        }

                        device4_listview_nickname.setText(device_array.get(3).getDevicename());
                        if (device_array.get(3).getConnect_state() == 2) {
                            device4_listview_status.setText(getString(R.string.device_state_connect));
                            device4_listview_status_img.setImageResource(R.drawable.main_list_on);
                        } else {
                            device4_listview_status.setText(getString(R.string.device_state_disconnect));
                            device4_listview_status_img.setImageResource(R.drawable.main_list_off);
                        }

                        if (device_array.get(4).getKind() == 1) {
                            device5_listview_img.setImageResource(R.drawable.list_tag);
                        } else if (device_array.get(4).getKind() == 2) {
                            device5_listview_img.setImageResource(R.drawable.list_card);
                        } else if (device_array.get(4).getKind() == 3) {
                            device5_listview_img.setImageResource(R.drawable.list_myhero);
                        } else if (device_array.get(4).getKind() == 5) {
                            device5_listview_img.setImageResource(R.drawable.list_wallet);
                        }

                        device5_listview_nickname.setText(device_array.get(4).getDevicename());
                        if (device_array.get(4).getConnect_state() == 2) {
                            device5_listview_status.setText(getString(R.string.device_state_connect));
                            device5_listview_status_img.setImageResource(R.drawable.main_list_on);
                        } else {
                            device5_listview_status.setText(getString(R.string.device_state_disconnect));
                            device5_listview_status_img.setImageResource(R.drawable.main_list_off);
                        }

                        device1_listview_layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!loading_btn_flag) {
                                    listview_used_btn_click(0);
                                }
                            }
                        });
                        device2_listview_layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!loading_btn_flag) {
                                    listview_used_btn_click(1);
                                }
                            }
                        });
                        device3_listview_layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!loading_btn_flag) {
                                    listview_used_btn_click(2);
                                }
                            }
                        });
                        device4_listview_layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!loading_btn_flag) {
                                    listview_used_btn_click(3);
                                }
                            }
                        });
                        device5_listview_layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!loading_btn_flag) {
                                    listview_used_btn_click(4);
                                }
                            }
                        });
                        break;
                }
                // This runs even when device_array_position is -1, unlike message 1.
                viewpager_refresh();
                // Cleared only after viewpager_refresh() has run. Message 4 is where the handler
                // resets it.
                viewpager_reload = false;
            } else if (msg.what == 5) {
                // Moves the ad pager forward one page with smooth scrolling. ViewPager clamps an
                // index past the last page, so at the end the pager stays where it is unless the
                // adapter reports more items.
                int currentAdvertisingPage = advertising_viewPager.getCurrentItem();
                advertising_viewPager.setCurrentItem(currentAdvertisingPage + 1, true);
            } else if (msg.what == 6) {
                // Redraw only. It uses device_array as it stands, with no DB reload, no tracker
                // query, no scan change, and no update to main_state_img or the pager.
                // device_array must already have been loaded by message 1 or 4.
                ImageView device1_listview_img = (ImageView) findViewById(R.id.device1_listview_img);
                TextView device1_listview_nickname = (TextView) findViewById(R.id.device1_listview_nickname);
                ImageView device1_listview_status_img = (ImageView) findViewById(R.id.device1_listview_status_img);
                TextView device1_listview_status = (TextView) findViewById(R.id.device1_listview_status);
                RelativeLayout device1_listview_layout = (RelativeLayout) findViewById(R.id.device1_listview_used_false);
                ImageView device2_listview_img = (ImageView) findViewById(R.id.device2_listview_img);
                TextView device2_listview_nickname = (TextView) findViewById(R.id.device2_listview_nickname);
                ImageView device2_listview_status_img = (ImageView) findViewById(R.id.device2_listview_status_img);
                TextView device2_listview_status = (TextView) findViewById(R.id.device2_listview_status);
                RelativeLayout device2_listview_layout = (RelativeLayout) findViewById(R.id.device2_listview_used_false);
                ImageView device3_listview_img = (ImageView) findViewById(R.id.device3_listview_img);
                TextView device3_listview_nickname = (TextView) findViewById(R.id.device3_listview_nickname);
                ImageView device3_listview_status_img = (ImageView) findViewById(R.id.device3_listview_status_img);
                TextView device3_listview_status = (TextView) findViewById(R.id.device3_listview_status);
                RelativeLayout device3_listview_layout = (RelativeLayout) findViewById(R.id.device3_listview_used_false);
                ImageView device4_listview_img = (ImageView) findViewById(R.id.device4_listview_img);
                TextView device4_listview_nickname = (TextView) findViewById(R.id.device4_listview_nickname);
                ImageView device4_listview_status_img = (ImageView) findViewById(R.id.device4_listview_status_img);
                TextView device4_listview_status = (TextView) findViewById(R.id.device4_listview_status);
                RelativeLayout device4_listview_layout = (RelativeLayout) findViewById(R.id.device4_listview_used_false);
                ImageView device5_listview_img = (ImageView) findViewById(R.id.device5_listview_img);
                TextView device5_listview_nickname = (TextView) findViewById(R.id.device5_listview_nickname);
                ImageView device5_listview_status_img = (ImageView) findViewById(R.id.device5_listview_status_img);
                TextView device5_listview_status = (TextView) findViewById(R.id.device5_listview_status);
                RelativeLayout device5_listview_layout = (RelativeLayout) findViewById(R.id.device5_listview_used_false);

                // The same three-way status and used-marker rules as message 1 apply in every case
                // below.
                switch (device_array.size()) {
                    case 0:
                        // 리스트뷰 X
                        findViewById(R.id.main_list_view).setVisibility(View.GONE);
                        // NULL 텍스트뷰 O
                        findViewById(R.id.main_null_textview).setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        // 리스트뷰 O
                        findViewById(R.id.main_list_view).setVisibility(View.VISIBLE);
                        // NULL 텍스트뷰 X
                        findViewById(R.id.main_null_textview).setVisibility(View.GONE);

                        // 기기 종류 이미지
                        if (device_array.get(0).getKind() == 1) {
                            device1_listview_img.setImageResource(R.drawable.list_tag);
                        } else if (device_array.get(0).getKind() == 2) {
                            device1_listview_img.setImageResource(R.drawable.list_card);
                        } else if (device_array.get(0).getKind() == 3) {
                            device1_listview_img.setImageResource(R.drawable.list_myhero);
                        } else if (device_array.get(0).getKind() == 5) {
                            device1_listview_img.setImageResource(R.drawable.list_wallet);
                        }

                        device1_listview_nickname.setText(device_array.get(0).getDevicename());
                        // Unlike message 4, this checks getUsed() first, so an unused device shows
                        // the disable icon even when connected.
                        if (device_array.get(0).getUsed() == 1) {
                            if (device_array.get(0).getConnect_state() == 2) {
                                device1_listview_status.setText(getString(R.string.device_state_connect));
                                device1_listview_status_img.setImageResource(R.drawable.main_list_on);
                            } else if (device_array.get(0).getConnect_state() == 1) {
                                device1_listview_status.setText(getString(R.string.device_state_near));
                                device1_listview_status_img.setImageResource(R.drawable.main_list_near);
                            } else {
                                device1_listview_status.setText(getString(R.string.device_state_disconnect));
                                device1_listview_status_img.setImageResource(R.drawable.main_list_off);
                            }
                            list1_used_img.setImageResource(R.drawable.main_line_tag_on);
                        } else {
                            // Unused rows always get the disable icon and the omm marker here.
                            device1_listview_status.setText(getString(R.string.device_state_disconnect));
                            device1_listview_status_img.setImageResource(R.drawable.main_list_disable);
                            list1_used_img.setImageResource(R.drawable.main_line_tag_omm);
                        }

                        findViewById(R.id.device2_listview).setVisibility(View.GONE);
                        findViewById(R.id.device2_listview_underline).setVisibility(View.GONE);
                        findViewById(R.id.device3_listview).setVisibility(View.GONE);
                        findViewById(R.id.device3_listview_underline).setVisibility(View.GONE);
                        findViewById(R.id.device4_listview).setVisibility(View.GONE);
                        findViewById(R.id.device4_listview_underline).setVisibility(View.GONE);
                        findViewById(R.id.device5_listview).setVisibility(View.GONE);
                        findViewById(R.id.device5_listview_underline).setVisibility(View.GONE);

                        device1_listview_layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!loading_btn_flag) {
                                    listview_used_btn_click(0);
                                }
                            }
                        });
                        break;
                    case 2:
                        // 리스트뷰 O
                        findViewById(R.id.main_list_view).setVisibility(View.VISIBLE);
                        // NULL 텍스트뷰 X
                        findViewById(R.id.main_null_textview).setVisibility(View.GONE);

                        // 기기 종류 이미지
                        if (device_array.get(0).getKind() == 1) {
                            device1_listview_img.setImageResource(R.drawable.list_tag);
                        } else if (device_array.get(0).getKind() == 2) {
                            device1_listview_img.setImageResource(R.drawable.list_card);
                        } else if (device_array.get(0).getKind() == 3) {
                            device1_listview_img.setImageResource(R.drawable.list_myhero);
                        } else if (device_array.get(0).getKind() == 5) {
                            device1_listview_img.setImageResource(R.drawable.list_wallet);
                        }

                        device1_listview_nickname.setText(device_array.get(0).getDevicename());
                        if (device_array.get(0).getUsed() == 1) {
                            if (device_array.get(0).getConnect_state() == 2) {
                                device1_listview_status.setText(getString(R.string.device_state_connect));
                                device1_listview_status_img.setImageResource(R.drawable.main_list_on);
                            } else if (device_array.get(0).getConnect_state() == 1) {
                                device1_listview_status.setText(getString(R.string.device_state_near));
                                device1_listview_status_img.setImageResource(R.drawable.main_list_near);
                            } else {
                                device1_listview_status.setText(getString(R.string.device_state_disconnect));
                                device1_listview_status_img.setImageResource(R.drawable.main_list_off);
                            }
                            list1_used_img.setImageResource(R.drawable.main_line_tag_on);
                        } else {
                            device1_listview_status.setText(getString(R.string.device_state_disconnect));
                            device1_listview_status_img.setImageResource(R.drawable.main_list_disable);
                            list1_used_img.setImageResource(R.drawable.main_line_tag_omm);
                        }

                        if (device_array.get(1).getKind() == 1) {
                            device2_listview_img.setImageResource(R.drawable.list_tag);
                        } else if (device_array.get(1).getKind() == 2) {
                            device2_listview_img.setImageResource(R.drawable.list_card);
                        } else if (device_array.get(1).getKind() == 3) {
                            device2_listview_img.setImageResource(R.drawable.list_myhero);
                        } else if (device_array.get(1).getKind() == 5) {
                            device2_listview_img.setImageResource(R.drawable.list_wallet);
                        }

                        device2_listview_nickname.setText(device_array.get(1).getDevicename());
                        if (device_array.get(1).getUsed() == 1) {
                            if (device_array.get(1).getConnect_state() == 2) {
                                device2_listview_status.setText(getString(R.string.device_state_connect));
                                device2_listview_status_img.setImageResource(R.drawable.main_list_on);
                            } else if (device_array.get(1).getConnect_state() == 1) {
                                device2_listview_status.setText(getString(R.string.device_state_near));
                                device2_listview_status_img.setImageResource(R.drawable.main_list_near);
                            } else {
                                device2_listview_status.setText(getString(R.string.device_state_disconnect));
                                device2_listview_status_img.setImageResource(R.drawable.main_list_off);
                            }
                            list2_used_img.setImageResource(R.drawable.main_line_tag_on);
                        } else {
                            device2_listview_status.setText(getString(R.string.device_state_disconnect));
                            device2_listview_status_img.setImageResource(R.drawable.main_list_disable);
                            list2_used_img.setImageResource(R.drawable.main_line_tag_omm);
                        }

                        findViewById(R.id.device3_listview).setVisibility(View.GONE);
                        findViewById(R.id.device3_listview_underline).setVisibility(View.GONE);
                        findViewById(R.id.device4_listview).setVisibility(View.GONE);
                        findViewById(R.id.device4_listview_underline).setVisibility(View.GONE);
                        findViewById(R.id.device5_listview).setVisibility(View.GONE);
                        findViewById(R.id.device5_listview_underline).setVisibility(View.GONE);

                        device1_listview_layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!loading_btn_flag) {
                                    listview_used_btn_click(0);
                                }
                            }
                        });
                        device2_listview_layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!loading_btn_flag) {
                                    listview_used_btn_click(1);
                                }
                            }
                        });
                        break;
                    case 3:
                        // 리스트뷰 O
                        findViewById(R.id.main_list_view).setVisibility(View.VISIBLE);
                        // NULL 텍스트뷰 X
                        findViewById(R.id.main_null_textview).setVisibility(View.GONE);

                        // 기기 종류 이미지
                        if (device_array.get(0).getKind() == 1) {
                            device1_listview_img.setImageResource(R.drawable.list_tag);
                        } else if (device_array.get(0).getKind() == 2) {
                            device1_listview_img.setImageResource(R.drawable.list_card);
                        } else if (device_array.get(0).getKind() == 3) {
                            device1_listview_img.setImageResource(R.drawable.list_myhero);
                        } else if (device_array.get(0).getKind() == 5) {
                            device1_listview_img.setImageResource(R.drawable.list_wallet);
                        }

                        device1_listview_nickname.setText(device_array.get(0).getDevicename());
                        if (device_array.get(0).getUsed() == 1) {
                            if (device_array.get(0).getConnect_state() == 2) {
                                device1_listview_status.setText(getString(R.string.device_state_connect));
                                device1_listview_status_img.setImageResource(R.drawable.main_list_on);
                            } else if (device_array.get(0).getConnect_state() == 1) {
                                device1_listview_status.setText(getString(R.string.device_state_near));
                                device1_listview_status_img.setImageResource(R.drawable.main_list_near);
                            } else {
                                device1_listview_status.setText(getString(R.string.device_state_disconnect));
                                device1_listview_status_img.setImageResource(R.drawable.main_list_off);
                            }
                            list1_used_img.setImageResource(R.drawable.main_line_tag_on);
                        } else {
                            device1_listview_status.setText(getString(R.string.device_state_disconnect));
                            device1_listview_status_img.setImageResource(R.drawable.main_list_disable);
                            list1_used_img.setImageResource(R.drawable.main_line_tag_omm);
                        }

                        if (device_array.get(1).getKind() == 1) {
                            device2_listview_img.setImageResource(R.drawable.list_tag);
                        } else if (device_array.get(1).getKind() == 2) {
                            device2_listview_img.setImageResource(R.drawable.list_card);
                        } else if (device_array.get(1).getKind() == 3) {
                            device2_listview_img.setImageResource(R.drawable.list_myhero);
                        } else if (device_array.get(1).getKind() == 5) {
                            device2_listview_img.setImageResource(R.drawable.list_wallet);
                        }

                        device2_listview_nickname.setText(device_array.get(1).getDevicename());
                        if (device_array.get(1).getUsed() == 1) {
                            if (device_array.get(1).getConnect_state() == 2) {
                                device2_listview_status.setText(getString(R.string.device_state_connect));
                                device2_listview_status_img.setImageResource(R.drawable.main_list_on);
                            } else if (device_array.get(1).getConnect_state() == 1) {
                                device2_listview_status.setText(getString(R.string.device_state_near));
                                device2_listview_status_img.setImageResource(R.drawable.main_list_near);
                            } else {
                                device2_listview_status.setText(getString(R.string.device_state_disconnect));
                                device2_listview_status_img.setImageResource(R.drawable.main_list_off);
                            }
                            list2_used_img.setImageResource(R.drawable.main_line_tag_on);
                        } else {
                            device2_listview_status.setText(getString(R.string.device_state_disconnect));
                            device2_listview_status_img.setImageResource(R.drawable.main_list_disable);
                            list2_used_img.setImageResource(R.drawable.main_line_tag_omm);
                        }

                        if (device_array.get(2).getKind() == 1) {
                            device3_listview_img.setImageResource(R.drawable.list_tag);
                        } else if (device_array.get(2).getKind() == 2) {
                            device3_listview_img.setImageResource(R.drawable.list_card);
                        } else if (device_array.get(2).getKind() == 3) {
                            device3_listview_img.setImageResource(R.drawable.list_myhero);
                        } else if (device_array.get(2).getKind() == 5) {
                            device3_listview_img.setImageResource(R.drawable.list_wallet);
                        }

                        device3_listview_nickname.setText(device_array.get(2).getDevicename());
                        if (device_array.get(2).getUsed() == 1) {
                            if (device_array.get(2).getConnect_state() == 2) {
                                device3_listview_status.setText(getString(R.string.device_state_connect));
                                device3_listview_status_img.setImageResource(R.drawable.main_list_on);
                            } else if (device_array.get(2).getConnect_state() == 1) {
                                device3_listview_status.setText(getString(R.string.device_state_near));
                                device3_listview_status_img.setImageResource(R.drawable.main_list_near);
                            } else {
                                device3_listview_status.setText(getString(R.string.device_state_disconnect));
                                device3_listview_status_img.setImageResource(R.drawable.main_list_off);
                            }
                            list3_used_img.setImageResource(R.drawable.main_line_tag_on);
                        } else {
                            device3_listview_status.setText(getString(R.string.device_state_disconnect));
                            device3_listview_status_img.setImageResource(R.drawable.main_list_disable);
                            list3_used_img.setImageResource(R.drawable.main_line_tag_omm);
                        }

                        findViewById(R.id.device4_listview).setVisibility(View.GONE);
                        findViewById(R.id.device4_listview_underline).setVisibility(View.GONE);
                        findViewById(R.id.device5_listview).setVisibility(View.GONE);
                        findViewById(R.id.device5_listview_underline).setVisibility(View.GONE);

                        device1_listview_layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!loading_btn_flag) {
                                    listview_used_btn_click(0);
                                }
                            }
                        });
                        device2_listview_layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!loading_btn_flag) {
                                    listview_used_btn_click(1);
                                }
                            }
                        });
                        device3_listview_layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!loading_btn_flag) {
                                    listview_used_btn_click(2);
                                }
                            }
                        });
                        break;
                    case 4:
                        // 리스트뷰 O
                        findViewById(R.id.main_list_view).setVisibility(View.VISIBLE);
                        // NULL 텍스트뷰 X
                        findViewById(R.id.main_null_textview).setVisibility(View.GONE);

                        // 기기 종류 이미지
                        if (device_array.get(0).getKind() == 1) {
                            device1_listview_img.setImageResource(R.drawable.list_tag);
                        } else if (device_array.get(0).getKind() == 2) {
                            device1_listview_img.setImageResource(R.drawable.list_card);
                        } else if (device_array.get(0).getKind() == 3) {
                            device1_listview_img.setImageResource(R.drawable.list_myhero);
                        } else if (device_array.get(0).getKind() == 5) {
                            device1_listview_img.setImageResource(R.drawable.list_wallet);
                        }

                        device1_listview_nickname.setText(device_array.get(0).getDevicename());
                        if (device_array.get(0).getUsed() == 1) {
                            if (device_array.get(0).getConnect_state() == 2) {
                                device1_listview_status.setText(getString(R.string.device_state_connect));
                                device1_listview_status_img.setImageResource(R.drawable.main_list_on);
                            } else if (device_array.get(0).getConnect_state() == 1) {
                                device1_listview_status.setText(getString(R.string.device_state_near));
                                device1_listview_status_img.setImageResource(R.drawable.main_list_near);
                            } else {
                                device1_listview_status.setText(getString(R.string.device_state_disconnect));
                                device1_listview_status_img.setImageResource(R.drawable.main_list_off);
                            }
                            list1_used_img.setImageResource(R.drawable.main_line_tag_on);
                        } else {
                            device1_listview_status.setText(getString(R.string.device_state_disconnect));
                            device1_listview_status_img.setImageResource(R.drawable.main_list_disable);
                            list1_used_img.setImageResource(R.drawable.main_line_tag_omm);
                        }

                        if (device_array.get(1).getKind() == 1) {
                            device2_listview_img.setImageResource(R.drawable.list_tag);
                        } else if (device_array.get(1).getKind() == 2) {
                            device2_listview_img.setImageResource(R.drawable.list_card);
                        } else if (device_array.get(1).getKind() == 3) {
                            device2_listview_img.setImageResource(R.drawable.list_myhero);
                        } else if (device_array.get(1).getKind() == 5) {
                            device2_listview_img.setImageResource(R.drawable.list_wallet);
                        }

                        device2_listview_nickname.setText(device_array.get(1).getDevicename());
                        if (device_array.get(1).getUsed() == 1) {
                            if (device_array.get(1).getConnect_state() == 2) {
                                device2_listview_status.setText(getString(R.string.device_state_connect));
                                device2_listview_status_img.setImageResource(R.drawable.main_list_on);
                            } else if (device_array.get(1).getConnect_state() == 1) {
                                device2_listview_status.setText(getString(R.string.device_state_near));
                                device2_listview_status_img.setImageResource(R.drawable.main_list_near);
                            } else {
                                device2_listview_status.setText(getString(R.string.device_state_disconnect));
                                device2_listview_status_img.setImageResource(R.drawable.main_list_off);
                            }
                            list2_used_img.setImageResource(R.drawable.main_line_tag_on);
                        } else {
                            device2_listview_status.setText(getString(R.string.device_state_disconnect));
                            device2_listview_status_img.setImageResource(R.drawable.main_list_disable);
                            list2_used_img.setImageResource(R.drawable.main_line_tag_omm);
                        }

                        if (device_array.get(2).getKind() == 1) {
                            device3_listview_img.setImageResource(R.drawable.list_tag);
                        } else if (device_array.get(2).getKind() == 2) {
                            device3_listview_img.setImageResource(R.drawable.list_card);
                        } else if (device_array.get(2).getKind() == 3) {
                            device3_listview_img.setImageResource(R.drawable.list_myhero);
                        } else if (device_array.get(2).getKind() == 5) {
                            device3_listview_img.setImageResource(R.drawable.list_wallet);
                        }

                        device3_listview_nickname.setText(device_array.get(2).getDevicename());
                        if (device_array.get(2).getUsed() == 1) {
                            if (device_array.get(2).getConnect_state() == 2) {
                                device3_listview_status.setText(getString(R.string.device_state_connect));
                                device3_listview_status_img.setImageResource(R.drawable.main_list_on);
                            } else if (device_array.get(2).getConnect_state() == 1) {
                                device3_listview_status.setText(getString(R.string.device_state_near));
                                device3_listview_status_img.setImageResource(R.drawable.main_list_near);
                            } else {
                                device3_listview_status.setText(getString(R.string.device_state_disconnect));
                                device3_listview_status_img.setImageResource(R.drawable.main_list_off);
                            }
                            list3_used_img.setImageResource(R.drawable.main_line_tag_on);
                        } else {
                            device3_listview_status.setText(getString(R.string.device_state_disconnect));
                            device3_listview_status_img.setImageResource(R.drawable.main_list_disable);
                            list3_used_img.setImageResource(R.drawable.main_line_tag_omm);
                        }

                        if (device_array.get(3).getKind() == 1) {
                            device4_listview_img.setImageResource(R.drawable.list_tag);
                        } else if (device_array.get(3).getKind() == 2) {
                            device4_listview_img.setImageResource(R.drawable.list_card);
                        } else if (device_array.get(3).getKind() == 3) {
                            device4_listview_img.setImageResource(R.drawable.list_myhero);
                        } else if (device_array.get(3).getKind() == 5) {
                            device4_listview_img.setImageResource(R.drawable.list_wallet);
                        }

                        device4_listview_nickname.setText(device_array.get(3).getDevicename());
                        if (device_array.get(3).getUsed() == 1) {
                            if (device_array.get(3).getConnect_state() == 2) {
                                device4_listview_status.setText(getString(R.string.device_state_connect));
                                device4_listview_status_img.setImageResource(R.drawable.main_list_on);
                            } else if (device_array.get(3).getConnect_state() == 1) {
                                device4_listview_status.setText(getString(R.string.device_state_near));
                                device4_listview_status_img.setImageResource(R.drawable.main_list_near);
                            } else {
                                device4_listview_status.setText(getString(R.string.device_state_disconnect));
                                device4_listview_status_img.setImageResource(R.drawable.main_list_off);
                            }
                            list4_used_img.setImageResource(R.drawable.main_line_tag_on);
                        } else {
                            device4_listview_status.setText(getString(R.string.device_state_disconnect));
                            device4_listview_status_img.setImageResource(R.drawable.main_list_disable);
                            list4_used_img.setImageResource(R.drawable.main_line_tag_omm);
                        }

                        findViewById(R.id.device5_listview).setVisibility(View.GONE);
                        findViewById(R.id.device5_listview_underline).setVisibility(View.GONE);

                        device1_listview_layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!loading_btn_flag) {
                                    listview_used_btn_click(0);
                                }
                            }
                        });
                        device2_listview_layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!loading_btn_flag) {
                                    listview_used_btn_click(1);
                                }
                            }
                        });
                        device3_listview_layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!loading_btn_flag) {
                                    listview_used_btn_click(2);
                                }
                            }
                        });
                        device4_listview_layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!loading_btn_flag) {
                                    listview_used_btn_click(3);
                                }
                            }
                        });
                        break;
                    case 5:
                        // 리스트뷰 O
                        findViewById(R.id.main_list_view).setVisibility(View.VISIBLE);
                        // NULL 텍스트뷰 X
                        findViewById(R.id.main_null_textview).setVisibility(View.GONE);

                        // 기기 종류 이미지
                        if (device_array.get(0).getKind() == 1) {
                            device1_listview_img.setImageResource(R.drawable.list_tag);
                        } else if (device_array.get(0).getKind() == 2) {
                            device1_listview_img.setImageResource(R.drawable.list_card);
                        } else if (device_array.get(0).getKind() == 3) {
                            device1_listview_img.setImageResource(R.drawable.list_myhero);
                        } else if (device_array.get(0).getKind() == 5) {
                            device1_listview_img.setImageResource(R.drawable.list_wallet);
                        }

                        device1_listview_nickname.setText(device_array.get(0).getDevicename());
                        if (device_array.get(0).getUsed() == 1) {
                            if (device_array.get(0).getConnect_state() == 2) {
                                device1_listview_status.setText(getString(R.string.device_state_connect));
                                device1_listview_status_img.setImageResource(R.drawable.main_list_on);
                            } else if (device_array.get(0).getConnect_state() == 1) {
                                device1_listview_status.setText(getString(R.string.device_state_near));
                                device1_listview_status_img.setImageResource(R.drawable.main_list_near);
                            } else {
                                device1_listview_status.setText(getString(R.string.device_state_disconnect));
                                device1_listview_status_img.setImageResource(R.drawable.main_list_off);
                            }
                            list1_used_img.setImageResource(R.drawable.main_line_tag_on);
                        } else {
                            device1_listview_status.setText(getString(R.string.device_state_disconnect));
                            device1_listview_status_img.setImageResource(R.drawable.main_list_disable);
                            list1_used_img.setImageResource(R.drawable.main_line_tag_omm);
                        }

                        if (device_array.get(1).getKind() == 1) {
                            device2_listview_img.setImageResource(R.drawable.list_tag);
                        } else if (device_array.get(1).getKind() == 2) {
                            device2_listview_img.setImageResource(R.drawable.list_card);
                        } else if (device_array.get(1).getKind() == 3) {
                            device2_listview_img.setImageResource(R.drawable.list_myhero);
                        } else if (device_array.get(1).getKind() == 5) {
                            device2_listview_img.setImageResource(R.drawable.list_wallet);
                        }

                        device2_listview_nickname.setText(device_array.get(1).getDevicename());
                        if (device_array.get(1).getUsed() == 1) {
                            if (device_array.get(1).getConnect_state() == 2) {
                                device2_listview_status.setText(getString(R.string.device_state_connect));
                                device2_listview_status_img.setImageResource(R.drawable.main_list_on);
                            } else if (device_array.get(1).getConnect_state() == 1) {
                                device2_listview_status.setText(getString(R.string.device_state_near));
                                device2_listview_status_img.setImageResource(R.drawable.main_list_near);
                            } else {
                                device2_listview_status.setText(getString(R.string.device_state_disconnect));
                                device2_listview_status_img.setImageResource(R.drawable.main_list_off);
                            }
                            list2_used_img.setImageResource(R.drawable.main_line_tag_on);
                        } else {
                            device2_listview_status.setText(getString(R.string.device_state_disconnect));
                            device2_listview_status_img.setImageResource(R.drawable.main_list_disable);
                            list2_used_img.setImageResource(R.drawable.main_line_tag_omm);
                        }

                        if (device_array.get(2).getKind() == 1) {
                            device3_listview_img.setImageResource(R.drawable.list_tag);
                        } else if (device_array.get(2).getKind() == 2) {
                            device3_listview_img.setImageResource(R.drawable.list_card);
                        } else if (device_array.get(2).getKind() == 3) {
                            device3_listview_img.setImageResource(R.drawable.list_myhero);
                        } else if (device_array.get(2).getKind() == 5) {
                            device3_listview_img.setImageResource(R.drawable.list_wallet);
                        }

                        device3_listview_nickname.setText(device_array.get(2).getDevicename());
                        if (device_array.get(2).getUsed() == 1) {
                            if (device_array.get(2).getConnect_state() == 2) {
                                device3_listview_status.setText(getString(R.string.device_state_connect));
                                device3_listview_status_img.setImageResource(R.drawable.main_list_on);
                            } else if (device_array.get(2).getConnect_state() == 1) {
                                device3_listview_status.setText(getString(R.string.device_state_near));
                                device3_listview_status_img.setImageResource(R.drawable.main_list_near);
                            } else {
                                device3_listview_status.setText(getString(R.string.device_state_disconnect));
                                device3_listview_status_img.setImageResource(R.drawable.main_list_off);
                            }
                            list3_used_img.setImageResource(R.drawable.main_line_tag_on);
                        } else {
                            device3_listview_status.setText(getString(R.string.device_state_disconnect));
                            device3_listview_status_img.setImageResource(R.drawable.main_list_disable);
                            list3_used_img.setImageResource(R.drawable.main_line_tag_omm);
                        }

                        if (device_array.get(3).getKind() == 1) {
                            device4_listview_img.setImageResource(R.drawable.list_tag);
                        } else if (device_array.get(3).getKind() == 2) {
                            device4_listview_img.setImageResource(R.drawable.list_card);
                        } else if (device_array.get(3).getKind() == 3) {
                            device4_listview_img.setImageResource(R.drawable.list_myhero);
                        } else if (device_array.get(3).getKind() == 5) {
                            device4_listview_img.setImageResource(R.drawable.list_wallet);
                        }

                        device4_listview_nickname.setText(device_array.get(3).getDevicename());
                        if (device_array.get(3).getUsed() == 1) {
                            if (device_array.get(3).getConnect_state() == 2) {
                                device4_listview_status.setText(getString(R.string.device_state_connect));
                                device4_listview_status_img.setImageResource(R.drawable.main_list_on);
                            } else if (device_array.get(3).getConnect_state() == 1) {
                                device4_listview_status.setText(getString(R.string.device_state_near));
                                device4_listview_status_img.setImageResource(R.drawable.main_list_near);
                            } else {
                                device4_listview_status.setText(getString(R.string.device_state_disconnect));
                                device4_listview_status_img.setImageResource(R.drawable.main_list_off);
                            }
                            list4_used_img.setImageResource(R.drawable.main_line_tag_on);
                        } else {
                            device4_listview_status.setText(getString(R.string.device_state_disconnect));
                            device4_listview_status_img.setImageResource(R.drawable.main_list_disable);
                            list4_used_img.setImageResource(R.drawable.main_line_tag_omm);
                        }

                        if (device_array.get(4).getKind() == 1) {
                            device5_listview_img.setImageResource(R.drawable.list_tag);
                        } else if (device_array.get(4).getKind() == 2) {
                            device5_listview_img.setImageResource(R.drawable.list_card);
                        } else if (device_array.get(4).getKind() == 3) {
                            device5_listview_img.setImageResource(R.drawable.list_myhero);
                        } else if (device_array.get(4).getKind() == 5) {
                            device5_listview_img.setImageResource(R.drawable.list_wallet);
                        }

                        device5_listview_nickname.setText(device_array.get(4).getDevicename());
                        if (device_array.get(4).getUsed() == 1) {
                            if (device_array.get(4).getConnect_state() == 2) {
                                device5_listview_status.setText(getString(R.string.device_state_connect));
                                device5_listview_status_img.setImageResource(R.drawable.main_list_on);
                            } else if (device_array.get(4).getConnect_state() == 1) {
                                device5_listview_status.setText(getString(R.string.device_state_near));
                                device5_listview_status_img.setImageResource(R.drawable.main_list_near);
                            } else {
                                device5_listview_status.setText(getString(R.string.device_state_disconnect));
                                device5_listview_status_img.setImageResource(R.drawable.main_list_off);
                            }
                            list5_used_img.setImageResource(R.drawable.main_line_tag_on);
                        } else {
                            device5_listview_status.setText(getString(R.string.device_state_disconnect));
                            device5_listview_status_img.setImageResource(R.drawable.main_list_disable);
                            list5_used_img.setImageResource(R.drawable.main_line_tag_omm);
                        }

                        device1_listview_layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!loading_btn_flag) {
                                    listview_used_btn_click(0);
                                }
                            }
                        });
                        device2_listview_layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!loading_btn_flag) {
                                    listview_used_btn_click(1);
                                }
                            }
                        });
                        device3_listview_layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!loading_btn_flag) {
                                    listview_used_btn_click(2);
                                }
                            }
                        });
                        device4_listview_layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!loading_btn_flag) {
                                    listview_used_btn_click(3);
                                }
                            }
                        });
                        device5_listview_layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!loading_btn_flag) {
                                    listview_used_btn_click(4);
                                }
                            }
                        });
                        break;
                }
            }  else if (msg.what == 7) {
                // 선택된 리스트 머리선 애니메이션
                if (msg.arg1 == 1) {
                    // arg1 from 1 to 5 picks which row's head line is shown and animated. Any
                    // other value does nothing.
                    ImageView device1_listview_head = (ImageView) findViewById(R.id.device1_listview_head);
                    ImageView device2_listview_head = (ImageView) findViewById(R.id.device2_listview_head);
                    ImageView device3_listview_head = (ImageView) findViewById(R.id.device3_listview_head);
                    ImageView device4_listview_head = (ImageView) findViewById(R.id.device4_listview_head);
                    ImageView device5_listview_head = (ImageView) findViewById(R.id.device5_listview_head);

                    // All five heads are collapsed to width 0 so the chosen one animates from
                    // nothing and the others keep no leftover width.
                    device1_listview_head.getLayoutParams().width = 0;
                    device2_listview_head.getLayoutParams().width = 0;
                    device3_listview_head.getLayoutParams().width = 0;
                    device4_listview_head.getLayoutParams().width = 0;
                    device5_listview_head.getLayoutParams().width = 0;

                    // 0 dp converts to 0 px at any density, so originalWidth is always 0.
                    int originalWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, getResources().getDisplayMetrics());
                    // 5 dp is scaled by display density and truncated to an int. At density 2.0
                    // that is 10 px; at 1.5 it is 7 px (7.5 truncated).
                    int targetWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());

                    // Arguments are passed in the order view, targetWidth, originalWidth.
                    ResizeAnimation_listview animation = new ResizeAnimation_listview(
                            device1_listview_head,
                            targetWidth, originalWidth);
                    // The line grows over 500 ms.
                    animation.setDuration(500);
                    device1_listview_head.startAnimation(animation);

                    // Only the chosen head stays VISIBLE and the other four are GONE, so at most
                    // one head is shown at a time.
                    device1_listview_head.setVisibility(View.VISIBLE);
                    device2_listview_head.setVisibility(View.GONE);
                    device3_listview_head.setVisibility(View.GONE);
                    device4_listview_head.setVisibility(View.GONE);
                    device5_listview_head.setVisibility(View.GONE);
                } else if (msg.arg1 == 2) {
                    // arg1 2 applies the same steps to row 2's head.
                    ImageView device1_listview_head = (ImageView) findViewById(R.id.device1_listview_head);
                    ImageView device2_listview_head = (ImageView) findViewById(R.id.device2_listview_head);
                    ImageView device3_listview_head = (ImageView) findViewById(R.id.device3_listview_head);
                    ImageView device4_listview_head = (ImageView) findViewById(R.id.device4_listview_head);
                    ImageView device5_listview_head = (ImageView) findViewById(R.id.device5_listview_head);

                    device1_listview_head.getLayoutParams().width = 0;
                    device2_listview_head.getLayoutParams().width = 0;
                    device3_listview_head.getLayoutParams().width = 0;
                    device4_listview_head.getLayoutParams().width = 0;
                    device5_listview_head.getLayoutParams().width = 0;

                    int originalWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, getResources().getDisplayMetrics());
                    int targetWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());

                    ResizeAnimation_listview animation = new ResizeAnimation_listview(
                            device2_listview_head,
                            targetWidth, originalWidth);
                    animation.setDuration(500);
                    device2_listview_head.startAnimation(animation);

                    device2_listview_head.setVisibility(View.VISIBLE);
                    device1_listview_head.setVisibility(View.GONE);
                    device3_listview_head.setVisibility(View.GONE);
                    device4_listview_head.setVisibility(View.GONE);
                    device5_listview_head.setVisibility(View.GONE);
                } else if (msg.arg1 == 3) {
                    // arg1 3 applies the same steps to row 3's head.
                    ImageView device1_listview_head = (ImageView) findViewById(R.id.device1_listview_head);
                    ImageView device2_listview_head = (ImageView) findViewById(R.id.device2_listview_head);
                    ImageView device3_listview_head = (ImageView) findViewById(R.id.device3_listview_head);
                    ImageView device4_listview_head = (ImageView) findViewById(R.id.device4_listview_head);
                    ImageView device5_listview_head = (ImageView) findViewById(R.id.device5_listview_head);

                    device1_listview_head.getLayoutParams().width = 0;
                    device2_listview_head.getLayoutParams().width = 0;
                    device3_listview_head.getLayoutParams().width = 0;
                    device4_listview_head.getLayoutParams().width = 0;
                    device5_listview_head.getLayoutParams().width = 0;

                    int originalWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, getResources().getDisplayMetrics());
                    int targetWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());

                    ResizeAnimation_listview animation = new ResizeAnimation_listview(
                            device3_listview_head,
                            targetWidth, originalWidth);
                    animation.setDuration(500);
                    device3_listview_head.startAnimation(animation);

                    device3_listview_head.setVisibility(View.VISIBLE);
                    device2_listview_head.setVisibility(View.GONE);
                    device1_listview_head.setVisibility(View.GONE);
                    device4_listview_head.setVisibility(View.GONE);
                    device5_listview_head.setVisibility(View.GONE);
                } else if (msg.arg1 == 4) {
                    // arg1 4 applies the same steps to row 4's head.
                    ImageView device1_listview_head = (ImageView) findViewById(R.id.device1_listview_head);
                    ImageView device2_listview_head = (ImageView) findViewById(R.id.device2_listview_head);
                    ImageView device3_listview_head = (ImageView) findViewById(R.id.device3_listview_head);
                    ImageView device4_listview_head = (ImageView) findViewById(R.id.device4_listview_head);
                    ImageView device5_listview_head = (ImageView) findViewById(R.id.device5_listview_head);

                    device1_listview_head.getLayoutParams().width = 0;
                    device2_listview_head.getLayoutParams().width = 0;
                    device3_listview_head.getLayoutParams().width = 0;
                    device4_listview_head.getLayoutParams().width = 0;
                    device5_listview_head.getLayoutParams().width = 0;

                    int originalWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, getResources().getDisplayMetrics());
                    int targetWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());

                    ResizeAnimation_listview animation = new ResizeAnimation_listview(
                            device4_listview_head,
                            targetWidth, originalWidth);
                    animation.setDuration(500);
                    device4_listview_head.startAnimation(animation);

                    device4_listview_head.setVisibility(View.VISIBLE);
                    device3_listview_head.setVisibility(View.GONE);
                    device2_listview_head.setVisibility(View.GONE);
                    device1_listview_head.setVisibility(View.GONE);
                    device5_listview_head.setVisibility(View.GONE);
                } else if (msg.arg1 == 5) {
                    // arg1 5 applies the same steps to row 5's head.
                    ImageView device1_listview_head = (ImageView) findViewById(R.id.device1_listview_head);
                    ImageView device2_listview_head = (ImageView) findViewById(R.id.device2_listview_head);
                    ImageView device3_listview_head = (ImageView) findViewById(R.id.device3_listview_head);
                    ImageView device4_listview_head = (ImageView) findViewById(R.id.device4_listview_head);
                    ImageView device5_listview_head = (ImageView) findViewById(R.id.device5_listview_head);

                    device1_listview_head.getLayoutParams().width = 0;
                    device2_listview_head.getLayoutParams().width = 0;
                    device3_listview_head.getLayoutParams().width = 0;
                    device4_listview_head.getLayoutParams().width = 0;
                    device5_listview_head.getLayoutParams().width = 0;

                    int originalWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, getResources().getDisplayMetrics());
                    int targetWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());

                    ResizeAnimation_listview animation = new ResizeAnimation_listview(
                            device5_listview_head,
                            targetWidth, originalWidth);
                    animation.setDuration(500);
                    device5_listview_head.startAnimation(animation);

                    device5_listview_head.setVisibility(View.VISIBLE);
                    device4_listview_head.setVisibility(View.GONE);
                    device3_listview_head.setVisibility(View.GONE);
                    device2_listview_head.setVisibility(View.GONE);
                    device1_listview_head.setVisibility(View.GONE);
                }
            } else if (msg.what == 15) {
                // Detaches the loading overlay from its parent. If the overlay is not attached,
                // getParent() returns null and the resulting exception is swallowed, so a repeated
                // message 15 does nothing more here.
                try {
                    ((ViewManager) loading_layout.getParent())
                            .removeView(loading_layout);
                } catch (Exception e) {
                }

                // Clearing both flags re-enables the list rows, side menu, used toggle and
                // registration button.
                try {
                    loading_btn_flag = false;
                    button_flag = false;
                } catch (Exception e) {
                }
            }
        }
    };

    /**
     * Ignored while loading_btn_flag is set.
     */
    View.OnClickListener sidemenu_btn = new View.OnClickListener() {  //사이드 메뉴 버튼
        @Override
        public void onClick(View v) {
            if (!loading_btn_flag) {
                side_menu_click();
            }
        }
    };

    /**
     * Ignored while loading_btn_flag is set.
     */
    View.OnClickListener used_btn_click = new View.OnClickListener() {  //현재등록기기 사용 설정 버튼
        @Override
        public void onClick(View v) {
            if (!loading_btn_flag) {
                used_btn_click();
            }
        }
    };

    /**
     * This button is gated by button_flag, not loading_btn_flag. It stays blocked from the moment
     * a request starts until message 3 or 15 clears the flag.
     */
    View.OnClickListener registration_btn = new View.OnClickListener() {  //등록기기 추가 버튼
        @Override
        public void onClick(View v) {
            if (!button_flag) {
                // The overlay is started before the network check, so every failure path below
                // calls loadingThread_stop().
                loading_start();
                ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                // Only the presence of an active network is tested. With none, the code goes
                // straight to the internet_disable popup.
                if (connectivityManager.getActiveNetworkInfo() != null) {
                    try {
                        // Both fields are set before execute(), so they are in place when the task
                        // begins. If execute() throws, button_flag stays true on that path until
                        // message 3 or 15.
                        button_flag = true;
                        macupdate_flag = "adddevice";
                        new HttpTask_getdevice().execute();
                    } catch (Exception e) {
                        // Wrapped because loading_thread may be unassigned or already stopped.
                        try {
                            loading_thread.loadingThread_stop();
                        } catch (Exception s) {
                        }

                        // PopupActivity_onebtn receives key "Message" with value
                        // "internet_disable".
                        Bundle bundle = new Bundle();
                        bundle.putString("Message", "internet_disable");
                        Intent intent = new Intent(getApplicationContext(), PopupActivity_onebtn.class);
                        intent.putExtras(bundle);

                        // The popup is launched through a PendingIntent with FLAG_ONE_SHOT. send()
                        // throws CanceledException if that PendingIntent was already used or
                        // cancelled, and that case is ignored. The no-network path below uses the
                        // same request code 0 and an equivalent Intent, so both paths resolve to
                        // the same PendingIntent.
                        PendingIntent pending = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT);
                        try {
                            pending.send();
                        } catch (PendingIntent.CanceledException e1) {
                        }
                    }
                } else {
                    // No active network: the same stop-and-popup steps as the exception path
                    // above. button_flag is not set on this path, so the button can be tapped
                    // again right away.
                    try {
                        loading_thread.loadingThread_stop();
                    } catch (Exception s) {
                    }

                    Bundle bundle = new Bundle();
                    bundle.putString("Message", "internet_disable");
                    Intent intent = new Intent(getApplicationContext(), PopupActivity_onebtn.class);
                    intent.putExtras(bundle);

                    PendingIntent pending = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT);
                    try {
                        pending.send();
                    } catch (PendingIntent.CanceledException e1) {
                    }
                }
            }
        }
    };
}

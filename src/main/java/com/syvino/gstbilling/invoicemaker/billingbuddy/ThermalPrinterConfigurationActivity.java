/*
 * Lets the user find, test and register thermal receipt printers over Wi-Fi, USB and Bluetooth,
 * with a three-tab strip over one RecyclerView. selectedTab decides which adapter refreshTabs
 * attaches, how the tabs are styled and what the action button does; each tab click sets
 * selectedTab and then rebuilds the view. On the Bluetooth side, permission and enable checks lead
 * to loadBondedDevices, which fills discoveredDevices and registers the discovery receiver. Row
 * menus then open an RFCOMM socket on a worker thread, send a short line and record the printer
 * through BillingDatabaseHelper. On the USB side, a PendingIntent permission request triggers
 * usbPermissionReceiver to fill usbDevices, and test prints go through EscPosPrinter. Stored rows
 * are read back per connection type with the keys "wifi", "usb" and "bluetooth".
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy;

import androidx.core.app.ActivityCompat;

import androidx.core.graphics.Insets;

import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.ViewCompat;

import androidx.activity.result.contract.ActivityResultContracts;

import android.Manifest;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelUuid;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvino.gstbilling.invoicemaker.billingbuddy.adapters.DeviceClickCallback;
import com.syvino.gstbilling.invoicemaker.billingbuddy.adapters.PrinterAdapter;
import com.syvino.gstbilling.invoicemaker.billingbuddy.adapters.PrinterItemListener;
import com.syvino.gstbilling.invoicemaker.billingbuddy.adapters.PrinterListAdapter;
import com.syvino.gstbilling.invoicemaker.billingbuddy.adapters.UsbDeviceActionListener;
import com.syvino.gstbilling.invoicemaker.billingbuddy.adapters.UsbDeviceAdapter;
import com.syvino.gstbilling.invoicemaker.billingbuddy.broadcast.BluetoothScanner;
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.PrinterModel;
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.ProgressDialogUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import androidx.core.view.WindowCompat;

import com.dantsu.escposprinter.EscPosPrinter;
import com.dantsu.escposprinter.connection.usb.UsbConnection;
import com.dantsu.escposprinter.connection.usb.UsbPrintersConnections;

public class ThermalPrinterConfigurationActivity extends AppCompatActivity {
    /**
     * Action string shared by the USB permission PendingIntent and the receiver's IntentFilter, so
     * both must carry exactly the same value for the grant to be delivered.
     */
    private static final String usbPermissionAction = "com.syvino.gstbilling.invoicemaker.billingbuddy.USB_PERMISSION";
    BluetoothAdapter bluetoothAdapter;
    /**
     * Chooses which of the two count strings loadWifiPrinters formats; the count itself is passed
     * as a string argument in both cases.
     */
    boolean showPluralCount = true;
    List<PrinterModel> wifiPrinters;
    PrinterListAdapter wifiPrinterAdapter;
    PrinterAdapter bluetoothDeviceAdapter;
    UsbDeviceAdapter usbPrinterAdapter;
    int selectedTab = 0; // 0 for wifi, 1 for USB, 2 for bluetooth
    boolean scanEnabled = true;
    LinearLayoutManager layoutManager;
    /**
     * Printer rows read back from the database, handed to the Bluetooth and USB adapters next to
     * the live device lists. They are refilled in place so adapters holding these references keep
     * seeing current data.
     */
    List<PrinterModel> bluetoothPrinters, usbPrinters;
    /**
     * Live Bluetooth devices: bonded ones added by loadBondedDevices plus unbonded ones added by
     * bluetoothReceiver during discovery. PrinterAdapter reads this same list, so each change must
     * be followed by notifyDataSetChanged.
     */
    List<BluetoothDevice> discoveredDevices;
    List<UsbDevice> usbDevices;
    /**
     * Most recent RFCOMM socket, written by worker threads in connectAndSendText and read by
     * sendRawBytes. connectAndSendText sets it to null after a failed connect.
     */
    BluetoothSocket socket;
    UsbManager usbManager;
    OutputStream outputStream;
    /**
     * Preferred RFCOMM service UUID. It is chosen when the device advertises it and is also the
     * fallback when the device advertises no UUIDs at all.
     */
    private static final UUID sppUuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    RecyclerView printerList;
    BluetoothScanner bluetoothScanner = null;
    Button actionButton;
    ActionBar actionBar;
    LinearLayout wifiTab, bluetoothTab, usbTab;
    TextView wifiTabLabel, bluetoothTabLabel,wifiCountText,usbTabLabel;
    RelativeLayout containerLayout;
    /**
     * Assigned from UsbPrintersConnections.selectFirstConnected when the USB tab or the USB action
     * is used. Its device is the one the permission request targets.
     */
    UsbConnection usbConnection;

    private BillingDatabaseHelper printerDatabase;

    /**
     * Blocking connect and write, so callers run it on a background thread. It returns true only
     * if connect and all writes succeed. On success the socket stays open in the field and the
     * caller must close it. On any IOException the socket is closed and cleared, and false is
     * returned.
     */
    private boolean connectAndSendText(BluetoothDevice device, UUID sppUuid, String text) {
        try {
            // Closes any earlier connection first so that only one socket is held at a time.
            if(socket != null){
                try{
                    socket.close();
                }catch (IOException ex){
                    ex.printStackTrace();
                }
            }
            socket = device.createRfcommSocketToServiceRecord(sppUuid);
            socket.connect();
            outputStream = socket.getOutputStream();

            // ESC @ resets the printer before the text is sent
            byte[] init = "\u001B@".getBytes("UTF-8");
            outputStream.write(init);
            // Four trailing line breaks push the text clear of the print head. For example "Test
            // Print Success" is sent as that text followed by four newlines, encoded in UTF-8.
            outputStream.write((text + "\n\n\n\n").getBytes("UTF-8"));
            outputStream.flush();

            return true;
        } catch (IOException e) {
            // Closing and nulling on failure keeps a half-open socket from being reused by
            // sendRawBytes.
            try { if (socket != null) socket.close(); } catch (IOException ex) { ex.printStackTrace(); }
            socket = null;
            return false;
        }
    }


    /**
     * bluetoothScanner is created only inside loadBondedDevices, reached through
     * checkBluetoothPermissions. It stays null if there is no adapter, a permission is still
     * pending or Bluetooth is off, and then no scan starts. A running scan is stopped before
     * startScan so each call begins a fresh scan.
     */
    private void resetBluetoothScanner() {
        if(bluetoothScanner==null) checkBluetoothPermissions();
        if(bluetoothScanner==null) return;
        if(bluetoothScanner.isScanning()) bluetoothScanner.stopScan();
        bluetoothScanner.startScan();
    }

    private void setupActionBar() {
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setTitle("Thermal Printer Config");
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
    }

    /**
     * Pads the view by the system bar insets and returns the same insets object unconsumed, so
     * child views still receive them.
     */
    static WindowInsetsCompat applyWindowInsets(View v, WindowInsetsCompat insets) {
        // 7 selects the system bar insets
        Insets systemInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        v.setPadding(systemInsets.left, systemInsets.top, systemInsets.right, systemInsets.bottom);
        return insets;
    }

    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Replaces the contents rather than the list object because bluetoothDeviceAdapter holds this
     * same reference; a new list would leave the adapter showing stale rows.
     */
    private void loadBluetoothPrinters(){
        bluetoothPrinters.clear();
        bluetoothPrinters.addAll(printerDatabase.getPrinters("bluetooth"));
        if(bluetoothDeviceAdapter!=null) runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bluetoothDeviceAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Appends without clearing. refreshTabs clears wifiPrinters just before calling this, which
     * prevents duplicates. Example: three stored Wi-Fi rows give the printers_found string
     * formatted with "3".
     */
    private void loadWifiPrinters(){
        wifiPrinters.addAll(printerDatabase.getPrinters("wifi"));
        if(showPluralCount) wifiCountText.setText(getString(R.string.printers_found,String.valueOf(wifiPrinters.size()))); else wifiCountText.setText(getString(R.string.printer_found,String.valueOf(wifiPrinters.size())));
        wifiPrinterAdapter.notifyDataSetChanged();
    }

    /**
     * Does not notify any adapter. The set-default path in showUsbMenu calls notifyDataSetChanged
     * itself, and the onCreate call runs before the adapters exist.
     */
    private void loadUsbPrinters(){
        usbPrinters.clear();
        usbPrinters.addAll(printerDatabase.getPrinters("usb"));
    }


    /**
     * Runs when the USB permission broadcast arrives. When access was granted, it adds every
     * currently attached USB device that is not already listed, so repeated grants never create
     * duplicates.
     */
    private final BroadcastReceiver usbPermissionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reacts only to this app's permission action with the grant flag set. A denial, or a
            // broadcast missing the extra, leaves usbDevices unchanged.
            if (usbPermissionAction.equals(intent.getAction()) && intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                synchronized (this) {
                    // Loop through all connected devices
                    UsbManager usbManager = (UsbManager) getSystemService(USB_SERVICE);
                    Map<String, UsbDevice> deviceList = usbManager.getDeviceList();
                    for (UsbDevice device : deviceList.values()) {
                        if(!usbDevices.contains(device)){
                            usbDevices.add(device);
                        }
                    } usbPrinterAdapter.notifyDataSetChanged();
                }
            }
        }
    };


    /**
     * Handles only the first unmet requirement and then returns, so at most one permission or
     * enable request is made per call. loadBondedDevices runs directly only when every check
     * passes, or later from the enable launcher's callback.
     */
    private void checkBluetoothPermissions() {
        // Check if Bluetooth is supported
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            Toast.makeText(this, "Bluetooth not supported on this device", Toast.LENGTH_SHORT).show();
            return;
        }
        // Below Android 12 there are no BLUETOOTH_SCAN or BLUETOOTH_CONNECT runtime permissions,
        // so only the adapter's enabled state is checked.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            // Request Bluetooth enabling for older versions
            if (!bluetoothAdapter.isEnabled()) {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                enableBluetoothLauncher.launch(enableBtIntent);
            } else {
                loadBondedDevices();
            }
        } else {
            if (!hasPermission(this, Manifest.permission.BLUETOOTH_SCAN)) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.BLUETOOTH_SCAN}, 3);
            } else if (!hasPermission(this, Manifest.permission.BLUETOOTH_CONNECT)) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.BLUETOOTH_CONNECT}, 3);
            } else if (!bluetoothAdapter.isEnabled()) {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                enableBluetoothLauncher.launch(enableBtIntent);
            } else {
                loadBondedDevices();
            }
        }

    }

    /**
     * Rebuilds both device adapters on every call over the same shared lists, then styles the tabs
     * and attaches the adapter for selectedTab. Any value other than 0 or 1 takes the Bluetooth
     * branch. Detaching with setAdapter(null) first ensures the RecyclerView switches cleanly
     * between adapter types.
     */
    private void refreshTabs(){
        bluetoothDeviceAdapter = new PrinterAdapter(this, discoveredDevices, bluetoothPrinters, bluetoothDeviceClickListener);
        usbPrinterAdapter = new UsbDeviceAdapter(this,usbDevices,usbPrinters,usbDeviceClickListener);

        if(selectedTab==0){
            // Wi-Fi rows are cleared and reloaded from the database on every refresh, which is
            // what keeps loadWifiPrinters from doubling the list.
            wifiPrinters.clear();
            printerList.setAdapter(null);
            actionButton.setText(getString(R.string.add_printer));
            wifiTab.setBackground(getDrawable(R.drawable.card_rounded_blue));
            bluetoothTab.setBackground(getDrawable(R.drawable.card_rounded_white));
            wifiTabLabel.setTextColor(getResources().getColor(R.color.white));
            bluetoothTabLabel.setTextColor(getResources().getColor(R.color.active_text));
            usbTab.setBackground(getDrawable(R.drawable.card_rounded_white_right));
            usbTabLabel.setTextColor(getResources().getColor(R.color.active_text));

            wifiPrinterAdapter = new PrinterListAdapter(this,wifiPrinters,wifiPrinterClickListener);
            printerList.setAdapter(wifiPrinterAdapter);

            loadWifiPrinters();
        }else if(selectedTab==1){
            printerList.setAdapter(null);
            actionButton.setText(getString(R.string.scan_printers));
            wifiTab.setBackground(getDrawable(R.drawable.card_rounded_white_left));
            bluetoothTab.setBackground(getDrawable(R.drawable.card_rounded_white));
            usbTab.setBackground(getDrawable(R.drawable.card_rounded_blue_right));
            wifiTabLabel.setTextColor(getResources().getColor(R.color.active_text));
            bluetoothTabLabel.setTextColor(getResources().getColor(R.color.active_text));
            usbTabLabel.setTextColor(getResources().getColor(R.color.white));

            // The USB adapter shows usbDevices, which only fills once the permission broadcast
            // arrives, so the list may appear empty right after the tab opens.
            printerList.setAdapter(usbPrinterAdapter);
        }else {
            printerList.setAdapter(null);
            actionButton.setText(getString(R.string.scan_printers));
            wifiTab.setBackground(getDrawable(R.drawable.card_rounded_white_left));
            usbTab.setBackground(getDrawable(R.drawable.card_rounded_white_right));
            bluetoothTab.setBackground(getDrawable(2131231163));
            wifiTabLabel.setTextColor(getResources().getColor(R.color.active_text));
            bluetoothTabLabel.setTextColor(getResources().getColor(R.color.white));
            usbTabLabel.setTextColor(getResources().getColor(R.color.active_text));

            printerList.setAdapter(bluetoothDeviceAdapter);
        }
    }

    /**
     * Runs off the main thread because SDP lookup and the socket connect can block. The printer is
     * stored as the default for printerFor only after the confirmation line is actually sent. The
     * saved name falls back to the alias when getName returns null.
     */
    private void saveBluetoothPrinter(BluetoothDevice device, String printerFor){
        ProgressDialogUtil.show(this,"Connecting.. Please Wait..");
        new Thread(){
            @Override
            public void run() {
                device.fetchUuidsWithSdp();
                // getUuids reads the device's cached UUID list; fetchUuidsWithSdp only starts a
                // lookup and does not wait for its result.
                ParcelUuid[] parcels = device.getUuids();
                UUID sppUUID;
                if (parcels != null && parcels.length > 0) {
                    // Example: advertised [A, preferred] selects the preferred UUID; advertised
                    // [A] alone selects A; a null or empty array selects the preferred UUID.
                    if(Arrays.asList(parcels).contains(new ParcelUuid(sppUuid))) sppUUID = sppUuid; else sppUUID = parcels[0].getUuid();
                }else sppUUID = sppUuid;

                boolean ok = connectAndSendText(device, sppUUID, "Printer Set Default Done");
                if (ok) {
                    // Stores the display name, the MAC address and the chosen UUID string, so a
                    // later print can reconnect over the same service.
                    boolean save = printerDatabase.setDefaultBluetoothPrinter(device.getName()==null?device.getAlias():device.getName(),device.getAddress(),sppUUID.toString(), printerFor);
                    if (save) {
                        if(ProgressDialogUtil.isShowing()) ProgressDialogUtil.dismiss();
                        // The test connection is closed once the row is saved, because only the
                        // stored details are needed afterwards.
                        if(socket!=null){
                            try{
                                socket.close();
                            }catch (IOException iex){
                                iex.printStackTrace();
                            }
                        }
                        // loadBluetoothPrinters touches adapter-backed data, so it is posted to
                        // the UI thread instead of running on this worker thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadBluetoothPrinters();
                            }
                        });
                    } else {
                        if(ProgressDialogUtil.isShowing()) ProgressDialogUtil.dismiss();
                        if(socket!=null){ try{ socket.close(); }catch (IOException iex){ iex.printStackTrace(); } }
                        showMessageOnUi("Something wents wrong while activating bluetooth printer as default.");
                    }
                } else {
                    if(ProgressDialogUtil.isShowing()) ProgressDialogUtil.dismiss();
                    showMessageOnUi("Printer Connection Error. Please Make Sure Printer is Discoverable.");
                }
            }
        }.start();
    }

    /**
     * Only taps on the row's print button are handled; taps on other views in the row are ignored.
     */
    PrinterItemListener wifiPrinterClickListener = new PrinterItemListener() {
        @Override
        public void onPrinterSelected(int position, PrinterModel printer, View view) {
            if(view.getId()==R.id.print_button){
                showWifiMenu(view,printer);
            }
        }
    };

    /**
     * Tapping the row container starts bonding, after first requesting BLUETOOTH_CONNECT on
     * Android 12 and above if it is missing. The action image opens the per-device menu.
     * createBond returns immediately and pairing continues in the system.
     */
    DeviceClickCallback bluetoothDeviceClickListener = new DeviceClickCallback() {
        @Override
        public void onItemClick(int position, BluetoothDevice device, View view) {
            if (view.getId() == R.id.printerItemContainer) {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S && ContextCompat.checkSelfPermission(ThermalPrinterConfigurationActivity.this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(ThermalPrinterConfigurationActivity.this, new String[]{Manifest.permission.BLUETOOTH_CONNECT}, 3);
                } else {
                    device.createBond();
                }
            }else if(view.getId()==R.id.imageAction){
                showBluetoothMenu(view,device);
            }
        }
    };

    UsbDeviceActionListener usbDeviceClickListener = new UsbDeviceActionListener() {
        @Override
        public void onItemClick(int position, UsbDevice device, View view) {
            if(view.getId()==R.id.optionsMenu){
                showUsbMenu(view,device);
            }
        }
    };

    /**
     * Setting a default marks this stored Wi-Fi row as the "BILL" printer; refreshTabs then
     * reloads the Wi-Fi rows so the change is shown.
     */
    private void showWifiMenu(View view, PrinterModel printer){
        PopupMenu popup = new PopupMenu(view.getContext(), view);
        popup.getMenuInflater().inflate(R.menu.default_printer_menu,popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(android.view.MenuItem item) {
                int id = item.getItemId();
                if (id == R.id.action_set_default) {
                    // Handle set default action
                    if(printerDatabase.setDefaultPrinter(printer.getPrinter_id(),"BILL")){
                        refreshTabs();
                    }else {
                        Toast.makeText(ThermalPrinterConfigurationActivity.this, "Something wents wrong while updating financial year.", Toast.LENGTH_SHORT).show();
                    }
                    return true;
                }
                return false;
            }
        });
        popup.show();
    }

    /**
     * The test item follows the same UUID choice and send as saveBluetoothPrinter but saves a
     * non-default row with printer_for "NONE". In that row the UUID string is stored as the
     * address and the MAC as the port. The set-default item delegates to saveBluetoothPrinter.
     */
    private void showBluetoothMenu(View view, BluetoothDevice device){
        PopupMenu popup = new PopupMenu(view.getContext(), view);
        popup.getMenuInflater().inflate(R.menu.bluetooth_device_menu, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(android.view.MenuItem item) {
                int id = item.getItemId();
                if (id == R.id.action_test) {
                    // Handle test print action
                    ProgressDialogUtil.show(ThermalPrinterConfigurationActivity.this,"Connecting.. Please Wait..");
                    new Thread(){
                        @Override
                        public void run() {
                            device.fetchUuidsWithSdp();
                            ParcelUuid[] parcels = device.getUuids();
                            UUID sppUUID = null;
                            if (parcels != null && parcels.length > 0) {
                                if(Arrays.asList(parcels).contains(new ParcelUuid(sppUuid))) sppUUID = sppUuid; else sppUUID = parcels[0].getUuid();
                            }else sppUUID = sppUuid;

                            boolean ok = connectAndSendText(device, sppUUID, "Test Print Success");
                            if (ok) {
                                PrinterModel printer = new PrinterModel();
                                printer.setPrinter_name(device.getName()==null?device.getAlias():device.getName());
                                printer.setPrinter_address(sppUUID.toString());
                                printer.setPrinter_port(device.getAddress());
                                printer.setPrinter_for("NONE");
                                printer.setPrinter_connection_type("bluetooth");
                                printer.setIs_default(0);
                                boolean exitsing = printerDatabase.savePrinter(printer);
                                // The socket is closed whether or not the save succeeded, since
                                // the test connection is finished at this point.
                                if(socket!=null){ try{ socket.close(); }catch (IOException iex){ iex.printStackTrace(); } }
                                if (exitsing) {
                                    if(ProgressDialogUtil.isShowing()) ProgressDialogUtil.dismiss();
                                    showMessageOnUi("Printer Connection is Okay!");
                                } else {
                                    if(ProgressDialogUtil.isShowing()) ProgressDialogUtil.dismiss();
                                    showMessageOnUi("Something Went Wrong!");
                                }
                            } else {
                                if(ProgressDialogUtil.isShowing()) ProgressDialogUtil.dismiss();
                                showMessageOnUi("PRINTER NOT CONNECTED.");
                            }
                        }
                    }.start();
                    return true;
                }else if(id == R.id.action_set_default){
                    saveBluetoothPrinter(device,"BILL");
                    return true;
                }
                return false;
            }
        });
        popup.show();
    }

    /**
     * Reuses the Bluetooth device menu resource, so the same test and set-default item ids apply.
     * The test print runs synchronously on the UI thread, unlike the Bluetooth path.
     */
    private void showUsbMenu(View view, UsbDevice usbDevice){
        PopupMenu popup = new PopupMenu(view.getContext(), view);
        popup.getMenuInflater().inflate(R.menu.bluetooth_device_menu, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(android.view.MenuItem item) {
                int id = item.getItemId();
                // usbManager is assigned only after the USB tab or USB action has been used. While
                // it or the device is null, the item is reported as unhandled.
                if(id==R.id.action_test){
                    // Handle test print action
                    if(usbManager!=null && usbDevice!=null) {
                        try {
                            boolean ok = false;
                            // print text
                            final EscPosPrinter usbPrinter = new EscPosPrinter(new UsbConnection(usbManager, usbDevice), 48F, 32);
                            StringBuilder builder = new StringBuilder();
                            // "[L]" is the library's left-alignment tag; the empty second line
                            // adds spacing after the message.
                            builder.append("[L]Test Print Success\n");
                            builder.append("[L]\n");
                            usbPrinter.printFormattedText(usbPrinter.mmToPx(20.0f), builder.toString());
                            // Success is judged from the connection state after printing. Any of
                            // the caught exceptions skips the save entirely.
                            if(usbPrinter.commands!=null){
                                ok = usbPrinter.commands.connection.isConnected();
                            }
                            if (ok) {
                                PrinterModel printer = new PrinterModel();
                                // The name falls back to "UNKNOWN", and the numeric device id,
                                // turned into a string, is stored as both address and port.
                                printer.setPrinter_name(usbDevice.getDeviceName()!=null?usbDevice.getDeviceName():"UNKNOWN");
                                printer.setPrinter_address(""+usbDevice.getDeviceId());
                                printer.setPrinter_port(""+usbDevice.getDeviceId());
                                printer.setPrinter_for("NONE");
                                printer.setPrinter_connection_type("usb");
                                printer.setIs_default(0);
                                boolean exitsing = printerDatabase.savePrinter(printer);
                                if (exitsing) {
                                    Toast.makeText(ThermalPrinterConfigurationActivity.this,"Printer Connection is Okay!",Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(ThermalPrinterConfigurationActivity.this,"Something Went Wrong!",Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(ThermalPrinterConfigurationActivity.this,"PRINTER NOT CONNECTED.",Toast.LENGTH_SHORT).show();
                            }
                        } catch (com.dantsu.escposprinter.exceptions.EscPosParserException ex){
                            ex.printStackTrace();
                        } catch (com.dantsu.escposprinter.exceptions.EscPosEncodingException ex){
                            ex.printStackTrace();
                            Toast.makeText(ThermalPrinterConfigurationActivity.this,"Something Went Wrong!",Toast.LENGTH_SHORT).show();
                        } catch (com.dantsu.escposprinter.exceptions.EscPosBarcodeException ex){
                            ex.printStackTrace();
                        } catch (com.dantsu.escposprinter.exceptions.EscPosConnectionException e){
                            e.printStackTrace();
                            Toast.makeText(ThermalPrinterConfigurationActivity.this,"PRINTER NOT CONNECTED.",Toast.LENGTH_SHORT).show();
                        }
                        return true;
                    }
                    return false;
                }else if(id == R.id.action_set_default){
                    // Handle set default action
                    boolean save = printerDatabase.setDefaultUsbPrinter(usbDevice.getDeviceName()!=null?usbDevice.getDeviceName():"UNKNOWN",""+usbDevice.getDeviceId(), "BILL");
                    if (save) {
                        loadUsbPrinters();
                        usbPrinterAdapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(ThermalPrinterConfigurationActivity.this, "Something wents wrong while activating bluetooth printer as default.", Toast.LENGTH_SHORT).show();
                    }
                    return true;
                }
                return false;
            }
        });

        popup.show();
    }

    /**
     * Requires a non-null bluetoothAdapter. When Bluetooth is off, it first asks for
     * BLUETOOTH_CONNECT on Android 12 and above, otherwise it launches the enable prompt whose
     * result reaches onActivityResult. When Bluetooth is on, it restarts discovery, and found
     * devices arrive through bluetoothReceiver.
     */
    public void startBluetoothScan() {
        if (!bluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S && ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.BLUETOOTH_CONNECT}, 3);
            } else {
                startActivityForResult(enableBtIntent, requestEnableCode);
            }
        } else {

            // A discovery already in progress is cancelled so that startDiscovery begins a new
            // one.
            if (bluetoothAdapter.isDiscovering()) {
                bluetoothAdapter.cancelDiscovery();
            }
            bluetoothAdapter.startDiscovery();
            refreshTabs();
        }
    }

    /**
     * Handles only ACTION_FOUND. Unbonded devices are appended, and bonded ones are skipped
     * because loadBondedDevices already lists them. The notify is posted to the UI thread even
     * when nothing was added.
     */
    private final BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // only add if not already bonded
                if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
                    // BluetoothDevice equality compares hardware addresses, so the same device
                    // reported twice is listed only once.
                    if(!discoveredDevices.contains(device)) discoveredDevices.add(device);
                }

                ThermalPrinterConfigurationActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(bluetoothDeviceAdapter!=null) bluetoothDeviceAdapter.notifyDataSetChanged();
                    }
                });
            }
        }
    };

    /**
     * Clears the device list and rebuilds the adapters through refreshTabs, then registers the
     * discovery receiver. It creates the BluetoothScanner that resetBluetoothScanner relies on and
     * adds the bonded devices. The final notify shows the bonded devices in the adapter that
     * refreshTabs attached.
     */
    public void loadBondedDevices() {
        discoveredDevices.clear();
        refreshTabs();
        registerReceiver(bluetoothReceiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
        registerReceiver(bluetoothReceiver, new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        bluetoothScanner = new BluetoothScanner(this, null);
        Set<BluetoothDevice> bondedDevices = bluetoothScanner.getBondedDevices();
        if (!bondedDevices.isEmpty()) {
            for (BluetoothDevice device : bondedDevices) {
                discoveredDevices.add(device);
            }
        }

        // Update the UI
        if (bluetoothDeviceAdapter != null) {
            bluetoothDeviceAdapter.notifyDataSetChanged();
        }
    }

    /**
     * A null context or permission counts as granted, so callers go straight to their granted
     * branch.
     */
    public boolean hasPermission(Context context, String permission) {
        if (context == null || permission == null) return true;
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * With fine location granted, the scanner is restarted. Otherwise the permission is requested
     * with code 5 and no scan starts in this call.
     */
    public void checkLocationPermission() {
        if (hasPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            resetBluetoothScanner();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 5);
        }
    }

    /**
     * Registered as a field initializer so it exists before the activity starts, as
     * registerForActivityResult requires. The callback runs loadBondedDevices whatever the user
     * chose in the enable prompt.
     */
    ActivityResultLauncher<Intent> enableBluetoothLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult o) {
                    handleResult((ActivityResult) o);
                }

                public void handleResult(ActivityResult result) {
                    loadBondedDevices();
                }
            });

    /**
     * Writes the whole array and then closes the socket in every case where one exists, so each
     * call uses up the connection. The toast in the null case requires the UI thread.
     */
    public void sendRawBytes(byte[] data) {
        if (socket != null) {
            try {
                OutputStream os = socket.getOutputStream();
                os.write(data, 0, data.length);
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(ThermalPrinterConfigurationActivity.this, "UNABLE TO PRINT DATA", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Request code for the enable prompt started from startBluetoothScan; onActivityResult matches
     * against it.
     */
    int requestEnableCode = 1;

    /**
     * Lets worker threads show a toast, since Toast must be created on the UI thread.
     */
    public void showMessageOnUi(String message) {
        this.runOnUiThread(() -> showToast(message));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == requestEnableCode) {
            refreshTabs();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_thermal_printer_configuration);

        // Edge-to-edge drawing and inset padding are applied only on API level 35 and above.
        if (android.os.Build.VERSION.SDK_INT >= 35) {
            WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
            EdgeToEdge.enable(this);
            View mainView = findViewById(R.id.main);
            ViewCompat.setOnApplyWindowInsetsListener(mainView, new WindowInsetsListener(7));
        }

        setupActionBar();

        printerDatabase = new BillingDatabaseHelper(this);

        wifiPrinters = new ArrayList<>();
        bluetoothPrinters = new ArrayList<>();
        usbPrinters = new ArrayList<>();
        discoveredDevices = new ArrayList<>();
        usbDevices = new ArrayList<>();

        wifiTab = (LinearLayout) findViewById(R.id.wifi_tab_frame);
        bluetoothTab = (LinearLayout) findViewById(R.id.bluetooth_tab_frame);
        usbTab = (LinearLayout) findViewById(R.id.usb_tab_frame);
        wifiTabLabel = (TextView) findViewById(R.id.wifi_tab_label);
        wifiCountText = (TextView) findViewById(R.id.printers_found_label);
        bluetoothTabLabel = (TextView) findViewById(R.id.bluetooth_tab_label);
        usbTabLabel = (TextView) findViewById(R.id.usb_tab_label);
        containerLayout = (RelativeLayout) findViewById(R.id.container_layout);
        printerList = (RecyclerView) findViewById(R.id.printer_list);
        actionButton = (Button) findViewById(R.id.scan_printer_button);
        // Orientation 1 is vertical, not reversed.
        layoutManager = new LinearLayoutManager(this, 1, false);
        printerList.setLayoutManager(layoutManager);
        printerList.setHasFixedSize(false);

        // Cached adapter; it is null on hardware without Bluetooth, and checkBluetoothPermissions
        // fetches it again before use.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // Behaviour depends on selectedTab: Wi-Fi opens the add screen, USB requests device
        // permission, and Bluetooth walks through the permission checks toward a scan.
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(selectedTab==0){
                    Intent addPrinter = new Intent(ThermalPrinterConfigurationActivity.this, AddWifiPrinter.class);
                    // If the add screen is already on the back stack, activities above it are
                    // cleared. Returning here goes through onResume, whose refreshTabs reloads the
                    // Wi-Fi rows.
                    addPrinter.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(addPrinter);
                } else if(selectedTab==1) {
                    // selectFirstConnected yields null when no USB printer is attached, which
                    // leads to the "No USB Connection" toast below.
                    usbConnection = UsbPrintersConnections.selectFirstConnected(ThermalPrinterConfigurationActivity.this);
                    usbManager = (UsbManager) getSystemService(USB_SERVICE);
                    if(usbConnection!=null && usbManager!=null){
                        Intent intent = new Intent(usbPermissionAction);
                        intent.setPackage(getPackageName());
                        // On Android 12 and above the PendingIntent must be mutable so the system
                        // can add the grant extra and the device to the broadcast.
                        PendingIntent permissionIntent = PendingIntent.getBroadcast(ThermalPrinterConfigurationActivity.this, 0, intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0);
                        IntentFilter usbPermFilter = new IntentFilter(usbPermissionAction);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            // From Android 13 the receiver is registered as not exported, which
                            // keeps it limited to broadcasts from within the app; the intent is
                            // also addressed to this package.
                            ContextCompat.registerReceiver(ThermalPrinterConfigurationActivity.this,usbPermissionReceiver, usbPermFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
                        } else {
                            ThermalPrinterConfigurationActivity.this.registerReceiver(usbPermissionReceiver, usbPermFilter);
                        }
                        // The answer arrives asynchronously in usbPermissionReceiver, which then
                        // fills usbDevices.
                        usbManager.requestPermission(usbConnection.device, permissionIntent);
                    }else{
                        Toast.makeText(ThermalPrinterConfigurationActivity.this,"No USB Connection is found!!",Toast.LENGTH_LONG).show();
                    }


                } else {
                    // On Android 12 and above, BLUETOOTH_CONNECT and then BLUETOOTH_SCAN must be
                    // granted, and each missing one is requested with code 2 before returning.
                    // Older versions go straight to the location check.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
                        if (!hasPermission(ThermalPrinterConfigurationActivity.this, Manifest.permission.BLUETOOTH_CONNECT)) {
                            ActivityCompat.requestPermissions(ThermalPrinterConfigurationActivity.this, new String[]{Manifest.permission.BLUETOOTH_CONNECT}, 2);
                            return;
                        } else {
                            if (!hasPermission(ThermalPrinterConfigurationActivity.this, Manifest.permission.BLUETOOTH_SCAN)) {
                                ActivityCompat.requestPermissions(ThermalPrinterConfigurationActivity.this, new String[]{Manifest.permission.BLUETOOTH_SCAN}, 2);
                                return;
                            } else {
                                checkLocationPermission();
                            }
                        }
                    } else {
                        checkLocationPermission();
                    }
                }
            }
        });

        wifiTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logic for tab selection
                selectedTab = 0;
                refreshTabs();
            }
        });

        // Same permission request as the USB action button, followed by an immediate refresh. The
        // device rows appear later, once the permission broadcast is handled.
        usbTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logic for tab selection
                selectedTab = 1;
                usbConnection = UsbPrintersConnections.selectFirstConnected(ThermalPrinterConfigurationActivity.this);
                usbManager = (UsbManager) getSystemService(USB_SERVICE);
                if(usbConnection!=null && usbManager!=null){
                    Intent intent = new Intent(usbPermissionAction);
                    intent.setPackage(getPackageName());
                    PendingIntent permissionIntent = PendingIntent.getBroadcast(ThermalPrinterConfigurationActivity.this, 0, intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0);
                    IntentFilter usbPermFilter = new IntentFilter(usbPermissionAction);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        ContextCompat.registerReceiver(ThermalPrinterConfigurationActivity.this,usbPermissionReceiver, usbPermFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
                    } else {
                        ThermalPrinterConfigurationActivity.this.registerReceiver(usbPermissionReceiver, usbPermFilter);
                    }
                    usbManager.requestPermission(usbConnection.device, permissionIntent);
                }else{
                    Toast.makeText(ThermalPrinterConfigurationActivity.this,"No USB Connection is found!!",Toast.LENGTH_LONG).show();
                }
                refreshTabs();
            }
        });

        // Does not refresh on its own. The tab is restyled only when checkBluetoothPermissions
        // reaches loadBondedDevices, so while a permission or enable request is pending the
        // previous tab stays drawn.
        bluetoothTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logic for tab selection
                selectedTab = 2;
                checkBluetoothPermissions();
            }
        });

        // Stored Bluetooth and USB rows are read once here; later reloads happen only after a
        // set-default succeeds.
        loadBluetoothPrinters();
        loadUsbPrinters();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(bluetoothScanner!=null) bluetoothScanner.stopScan();
        bluetoothScanner = null;
        try {
            if(bluetoothReceiver!=null) unregisterReceiver(bluetoothReceiver);
        }catch (IllegalArgumentException ex){
            ex.printStackTrace();
        }
        try {
            unregisterReceiver(usbPermissionReceiver);
        }catch (IllegalArgumentException ex){
            ex.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        // The up button closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "Bluetooth and Location permissions are required", Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }
            }
            startBluetoothScan();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshTabs();
    }
}

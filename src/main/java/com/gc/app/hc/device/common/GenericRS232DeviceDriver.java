/*
 * Serial-port driver base that layers port-name and baud-rate resolution on the stream driver. A
 * name given through setPortName takes precedence; otherwise values come from getPortProps, which
 * reads DevicePort and BaudRate through the inherited lookup, defaults the baud rate to 9600, and
 * is cached in _props. configPort applies the name and baud rate to the ISerialPort, and when
 * either is missing it records status -501 or -502 and throws.
 */
package com.gc.app.hc.device.common;

import java.util.Map;
import java.util.Properties;

/**
 * 工作于异步串口的设备驱动
 *
 */
public abstract class GenericRS232DeviceDriver extends GenericStreamDeviceDriver implements IRS232DeviceDriver {
	private String _portName = null;
	private Properties _props = null;

	/**
	 * 打开设备。通常用于根据类名动态加载指定的设备。
	 * 
	 * @param driverClassName  设备驱动类名
	 * @param callback_handler 打开时指定的接收数据的handler
	 * @return
	 * @throws Exception
	 * @see GenericStreamDeviceDriver#onDataReceived(int, Object)
	 */
	public static IRS232DeviceDriver open(String driverClassName, IDataReceivedEventHandler callback_handler) throws Exception {
		// The class must have an accessible no-argument constructor; the handler is attached
		// before open() is called.
		Class<?> cls = Class.forName(driverClassName);
		IRS232DeviceDriver device = (IRS232DeviceDriver) cls.newInstance();
		device.setDataReceivedEventHandler(callback_handler);
		device.open();
		return device;
	}

	@Override
	public Map<Object, String> getAllStatus() {
		Map<Object, String> states = super.getAllStatus();
		// -501 marks that the serial codes are already present, so they are added only once to the
		// shared map.
		if (!states.containsKey(-501)) {
			states.put(0, "正常");
			states.put(201, "成功打开串口");
			states.put(205, "成功接收数据中");
			states.put(210, "处理接收到的数据时出现错误");

			states.put(-500, "串口参数配置错误");
			states.put(-501, "未配置串口号");
			states.put(-502, "未配置波特率");
			states.put(-503, "串口对象不存在");
			states.put(-504, "设备被关闭");
			states.put(-505, "无法打开串口");
			states.put(-506, "串口号不存在");
			states.put(-507, "意外关闭串口(如被拔掉或设备关机)");
			states.put(-508, "串口被拔掉或设备关机");
			states.put(-509, "无法关闭串口");
			states.put(-510, "接收数据时出现错误");
			states.put(-511, "接收数据时串口被断开");
			states.put(-999, "未知");
		}

		return states;
	}

	@Override
	public int getWorkMode() {
		return 0;
	}

	@Override
	public String[][] getParameters() {
		return new String[][] { { "DevicePort", "串口号", "1", this.getProperty("DevicePort") } };
	}

	@Override
	public String getPortName() {
		String portName;
		if (_portName != null && _portName.length() > 0) {
			portName = _portName;
		} else {
			// Cached until configPort rebuilds it, so provider changes made after this point are
			// not seen here.
			if (_props == null) {
				_props = this.getPortProps();
			}
			portName = _props.getProperty("DevicePort");
		}
		return portName;
	}

	@Override
	public void setPortName(String port) {
		_portName = port;
	}

	@Override
	public void configPort() {
		_props = this.getPortProps();

		ISerialPort _serialPort = getSerialPort();
		if (_portName != null && _portName.length() > 0) {
			_serialPort.setName(_portName);
		} else if ("COM1".equals(_serialPort.getName())) {
			String strPort = _props.getProperty("DevicePort");
			if (strPort == null || strPort.length() == 0) {
				setStatusCode(-501);
				throw new IllegalArgumentException("未正确配置串行端口号");
			} else {
				_serialPort.setName(strPort);
			}
		}

		String strBl = _props.getProperty("BaudRate");
		if (strBl == null || strBl.length() == 0) {
			setStatusCode(-502);
			throw new IllegalArgumentException("未正确配置串行端口的波特率");
		} else {
			// A non-numeric value makes parseInt throw NumberFormatException, which propagates to
			// the caller.
			_serialPort.setBaudRate(Integer.parseInt(strBl));
		}
		
	}

	@Override
	public Properties getPortProps() {
		Properties props = new Properties();
		// Calls super.getProperty to avoid this class's override, which would itself call
		// getPortProps.
		String val = (_portName != null && _portName.length() > 0) ? _portName : super.getProperty("DevicePort");
		if (val != null) {
			props.setProperty("DevicePort", val);
		}

		String baud = super.getProperty("BaudRate");
		// For example, when no BaudRate is configured, the props carry "9600".
		props.setProperty("BaudRate", baud != null ? baud : "9600");

		return props;
	}

	@Override
	public String getProperty(String name) {
		String val;
		if ("DevicePort".equals(name) && _portName != null && _portName.length() > 0) {
			val = _portName;
		} else {
			if (_props == null) {
				_props = this.getPortProps();
			}

			// A hit in the cached props wins; BaudRate is always present there, so only other
			// names fall back to the base lookup.
			if ((val = _props.getProperty(name)) == null) {
				val = super.getProperty(name);
			}
		}
		return val;
	}

	@Override
	public ISerialPort getSerialPort() {
		return (ISerialPort) this.getStreamPort();
	}

}

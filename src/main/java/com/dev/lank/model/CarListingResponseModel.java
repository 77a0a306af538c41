/*
 * Gson-mapped model used both as the envelope of a car listing reply (message, status, dataflow)
 * and as each row, since Response is a list of this same class. Each field is bound to a JSON key
 * through @SerializedName, and the Java name often differs from the key, e.g. detail_price fills
 * priceDay, id fills BookingId and compayuser_id fills CompanyId. Nearly all values stay raw
 * strings; only isCardpaymentavailable and getMincashbook convert theirs, and hourdiff is the one
 * primitive number. Keys absent from the JSON leave fields at null, or 0.0 for hourdiff.
 */
package com.dev.lank.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CarListingResponseModel {

    /**
     * Status and DataFlow are Integer, not int, so a reply without these keys leaves them null
     * instead of 0.
     */
    @SerializedName("message")
    String Message;
    @SerializedName("status")
    Integer Status;
    @SerializedName("dataflow")
    Integer DataFlow;
    /**
     * Nested rows use this same class, so on the envelope the row fields stay null and on a row
     * the envelope fields stay null, unless the JSON supplies them.
     */
    @SerializedName("response")
    private List<CarListingResponseModel> Response;
    @SerializedName("Car_name")
    String CarName;
    @SerializedName("color")
    String color;
    @SerializedName("Car_Image")
    String CarImage;
    @SerializedName("petrol")
    String Petrol;
    @SerializedName("rating")
    String Rating;
    @SerializedName("numdoors")
    String NumDoors;
    @SerializedName("numseats")
    String NumSeats;
    @SerializedName("actyp")
    String AcType;
    /**
     * The key is lowercase with an underscore, while most neighbouring keys start with a capital;
     * Gson matches the annotation value exactly, case included.
     */
    @SerializedName("supplier_company")
    String supplier_company;
    @SerializedName("Suitcases")
    String Suitcases;
    @SerializedName("Transmission")
    String Transmission;
    @SerializedName("Total_price")
    String Total_price;
    @SerializedName("Theft_Waiver")
    String Theft_Waiver;
    @SerializedName("Start_date")
    String Start_date;
    @SerializedName("Start_time")
    String Start_time;
    /**
     * The key is lowercase "end_date", unlike "Start_date" above, so the two annotations are not
     * symmetric.
     */
    @SerializedName("end_date")
    String end_date;
    @SerializedName("End_time")
    String End_time;
    @SerializedName("Car_OwnerName")
    String CarOwnerName;
    /**
     * The plain "id" key is stored as BookingId.
     */
    @SerializedName("id")
    String BookingId;
    @SerializedName("car_id")
    String CarId;
    @SerializedName("gps")
    String Gps;
    @SerializedName("Driver")
    String Driver;
    @SerializedName("Child_Booster")
    String Booster;
    @SerializedName("Child_Seat")
    String Child_Seat;
    @SerializedName("Baby_Seat")
    String Baby_Seat;

    @SerializedName("location")
    String Location;
    @SerializedName("drop_location")
    String DropLocation;
    /**
     * The key's spelling "compayuser_id" must match the JSON exactly, or CompanyId stays null.
     */
    @SerializedName("compayuser_id")
    String CompanyId;

    /**
     * "droploc" and "drop_location" are separate keys held in separate fields, DropLocation and
     * droploc.
     */
    @SerializedName("droploc")
    String droploc;

    /**
     * The JSON key "detail_price" is exposed through getPriceDay and setPriceDay.
     */
    @SerializedName("detail_price")
    String priceDay;
    @SerializedName("Company_Logo")
    String Company_Logo;
    @SerializedName("Car_description")
    String Car_description;
    @SerializedName("Free_Cancellation")
    String Free_Cancellation;
    @SerializedName("Unlimited_Mileage")
    String Unlimited_Mileage;
    @SerializedName("Customer_Support")
    String Customer_Support;
    /**
     * The annotation value is matched literally, so changing its spelling would stop this field
     * from being filled.
     */
    @SerializedName("Collision_Demage_Waiver")
    String Collision_Demage_Waiver;
    @SerializedName("Manage_Booking")
    String Manage_Booking;
    @SerializedName("Car_Owneraddress")
    String Car_Owneraddress;

    @SerializedName("Driver_price")
    String Driver_price;
    @SerializedName("driver_age")
    String driver_age;
    @SerializedName("gps_price")
    String gps_price;
    @SerializedName("Child_Booster_price")
    String Child_Booster_price;

    @SerializedName("Child_Seat_price")
    String Child_Seat_price;
    @SerializedName("Baby_Seat_price")
    String Baby_Seat_price;
    @SerializedName("Location_charge_price")
    String Location_charge_price;


    /**
     * Kept as the raw string; getMincashbook turns it into a double on each call.
     */
    @SerializedName("mincashbook")
    String mincashbook;

    /**
     * The one numeric primitive, so a missing key reads back as 0.0 rather than null.
     */
    @SerializedName("hourdiff")
    double hourdiff;
    @SerializedName("Delivery")
    String Delivery;
    @SerializedName("Delivery_price")
    String Delivery_price;
    @SerializedName("Airport")
    String Airport;
    @SerializedName("Airport_price")
    String Airport_price;
    /**
     * Kept as the raw string; isCardpaymentavailable turns it into a boolean.
     */
    @SerializedName("cardpaymentavailable")
    String cardpaymentavailable;


    /**
     * Returns the stored list itself, or null when the reply had no "response" key.
     */
    public List<CarListingResponseModel> getResponse() {
        return Response;
    }

    /**
     * Stores the given list reference as it is.
     */
    public void setResponse(List<CarListingResponseModel> response) {
        Response = response;
    }

    public String getPriceDay() {
        return priceDay;
    }

    public void setPriceDay(String priceDay) {
        this.priceDay = priceDay;
    }

    /**
     * True only when the raw value is exactly "1"; null, "0", "true" or " 1" all give false.
     */
    public boolean isCardpaymentavailable() {
        // The null test comes first, so equals is never called on a null field.
        if (cardpaymentavailable != null && cardpaymentavailable.equals("1")) {
            return true;
        } else {
            return false;
        }
    }


    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getDelivery() {
        return Delivery;
    }

    public void setDelivery(String delivery) {
        Delivery = delivery;
    }

    public String getDelivery_price() {
        return Delivery_price;
    }

    public void setDelivery_price(String delivery_price) {
        Delivery_price = delivery_price;
    }

    public String getAirport() {
        return Airport;
    }

    public void setAirport(String airport) {
        Airport = airport;
    }

    public String getAirport_price() {
        return Airport_price;
    }

    public void setAirport_price(String airport_price) {
        Airport_price = airport_price;
    }

    /**
     * Returns 0.0 when the JSON had no hourdiff key.
     */
    public double getHourdiff() {
        return hourdiff;
    }

    public void setHourdiff(double hourdiff) {
        this.hourdiff = hourdiff;
    }

    /**
     * Null or empty gives 0; otherwise the text is parsed, e.g. "250" gives 250.0. Text
     * Double.valueOf cannot parse, such as "abc", throws NumberFormatException to the caller.
     */
    public double getMincashbook() {
        if (mincashbook != null) {
            // The int literal 0 and the unboxed Double meet in the ternary as a double.
            return !mincashbook.equals("") ? Double.valueOf(mincashbook) : 0;
        } else {
            return 0;
        }

    }

    /**
     * The setter takes the raw string while the getter returns the parsed value, so setting "75"
     * reads back as 75.0.
     */
    public void setMincashbook(String mincashbook) {
        this.mincashbook = mincashbook;
    }

    /**
     * Price fields are returned as raw strings with no parsing, so callers must convert them
     * before doing arithmetic.
     */
    public String getDriver_price() {
        return Driver_price;
    }

    public void setDriver_price(String driver_price) {
        Driver_price = driver_price;
    }

    public String getDriver_age() {
        return driver_age;
    }

    public void setDriver_age(String driver_age) {
        this.driver_age = driver_age;
    }

    public String getGps_price() {
        return gps_price;
    }

    public void setGps_price(String gps_price) {
        this.gps_price = gps_price;
    }

    public String getChild_Booster_price() {
        return Child_Booster_price;
    }

    public void setChild_Booster_price(String child_Booster_price) {
        Child_Booster_price = child_Booster_price;
    }

    public String getChild_Seat_price() {
        return Child_Seat_price;
    }

    public void setChild_Seat_price(String child_Seat_price) {
        Child_Seat_price = child_Seat_price;
    }

    public String getBaby_Seat_price() {
        return Baby_Seat_price;
    }

    public void setBaby_Seat_price(String baby_Seat_price) {
        Baby_Seat_price = baby_Seat_price;
    }

    public String getLocation_charge_price() {
        return Location_charge_price;
    }

    public void setLocation_charge_price(String location_charge_price) {
        Location_charge_price = location_charge_price;
    }

    public String getCar_Owneraddress() {
        return Car_Owneraddress;
    }

    public void setCar_Owneraddress(String car_Owneraddress) {
        Car_Owneraddress = car_Owneraddress;
    }

    public String getCar_description() {
        return Car_description;
    }

    public void setCar_description(String car_description) {
        Car_description = car_description;
    }

    public String getCompany_Logo() {
        return Company_Logo;
    }

    public void setCompany_Logo(String company_Logo) {
        Company_Logo = company_Logo;
    }

    public String getFree_Cancellation() {
        return Free_Cancellation;
    }

    public void setFree_Cancellation(String free_Cancellation) {
        Free_Cancellation = free_Cancellation;
    }

    public String getUnlimited_Mileage() {
        return Unlimited_Mileage;
    }

    public void setUnlimited_Mileage(String unlimited_Mileage) {
        Unlimited_Mileage = unlimited_Mileage;
    }

    public String getCustomer_Support() {
        return Customer_Support;
    }

    public void setCustomer_Support(String customer_Support) {
        Customer_Support = customer_Support;
    }

    public String getCollision_Demage_Waiver() {
        return Collision_Demage_Waiver;
    }

    public void setCollision_Demage_Waiver(String collision_Demage_Waiver) {
        Collision_Demage_Waiver = collision_Demage_Waiver;
    }

    public String getManage_Booking() {
        return Manage_Booking;
    }

    public void setManage_Booking(String manage_Booking) {
        Manage_Booking = manage_Booking;
    }

    /**
     * Holds the value of the JSON key "compayuser_id".
     */
    public String getCompanyId() {
        return CompanyId;
    }

    public void setCompanyId(String companyId) {
        CompanyId = companyId;
    }

    /**
     * Returns the "droploc" value, which is separate from getDropLocation.
     */
    public String getDroploc() {
        return droploc;
    }

    public void setDroploc(String droploc) {
        this.droploc = droploc;
    }

    public String getLocation() {
        return Location;
    }

    public void setLocation(String location) {
        Location = location;
    }

    /**
     * Returns the "drop_location" value, not "droploc".
     */
    public String getDropLocation() {
        return DropLocation;
    }

    public void setDropLocation(String dropLocation) {
        DropLocation = dropLocation;
    }

    public String getChild_Seat() {
        return Child_Seat;
    }

    public void setChild_Seat(String child_Seat) {
        Child_Seat = child_Seat;
    }

    public String getBaby_Seat() {
        return Baby_Seat;
    }

    public void setBaby_Seat(String baby_Seat) {
        Baby_Seat = baby_Seat;
    }

    public String getDriver() {
        return Driver;
    }

    public void setDriver(String driver) {
        Driver = driver;
    }

    /**
     * Returns the value of the JSON key "Child_Booster".
     */
    public String getBooster() {
        return Booster;
    }

    public void setBooster(String booster) {
        Booster = booster;
    }

    /**
     * Returns the value of the plain "id" key.
     */
    public String getBookingId() {
        return BookingId;
    }

    public void setBookingId(String bookingId) {
        BookingId = bookingId;
    }

    /**
     * The car id arrives and stays a String, unlike the int car id used when posting a review.
     */
    public String getCarId() {
        return CarId;
    }

    public void setCarId(String carId) {
        CarId = carId;
    }

    public String getGps() {
        return Gps;
    }

    public void setGps(String gps) {
        Gps = gps;
    }

    public String getCarOwnerName() {
        return CarOwnerName;
    }

    public void setCarOwnerName(String carOwnerName) {
        CarOwnerName = carOwnerName;
    }

    public String getStart_date() {
        return Start_date;
    }

    public void setStart_date(String start_date) {
        Start_date = start_date;
    }

    public String getEnd_date() {
        return end_date;
    }

    public void setEnd_date(String end_date) {
        this.end_date = end_date;
    }

    public String getStart_time() {
        return Start_time;
    }

    public void setStart_time(String start_time) {
        Start_time = start_time;
    }

    public String getEnd_time() {
        return End_time;
    }

    public void setEnd_time(String end_time) {
        End_time = end_time;
    }

    public String getSupplier_company() {
        return supplier_company;
    }

    public void setSupplier_company(String supplier_company) {
        this.supplier_company = supplier_company;
    }

    public String getTheft_Waiver() {
        return Theft_Waiver;
    }

    public void setTheft_Waiver(String theft_Waiver) {
        Theft_Waiver = theft_Waiver;
    }

    /**
     * Returned as text; any sum or comparison needs parsing by the caller.
     */
    public String getTotal_price() {
        return Total_price;
    }

    public void setTotal_price(String total_price) {
        Total_price = total_price;
    }

    public String getTransmission() {
        return Transmission;
    }

    public void setTransmission(String transmission) {
        Transmission = transmission;
    }

    public String getSuitcases() {
        return Suitcases;
    }

    public void setSuitcases(String suitcases) {
        Suitcases = suitcases;
    }

    /**
     * Filled from the key "actyp".
     */
    public String getAcType() {
        return AcType;
    }

    public void setAcType(String acType) {
        AcType = acType;
    }

    public String getNumSeats() {
        return NumSeats;
    }

    public void setNumSeats(String numSeats) {
        NumSeats = numSeats;
    }

    /**
     * The rating stays a String here, with no conversion to a number.
     */
    public String getRating() {
        return Rating;
    }

    public void setRating(String rating) {
        Rating = rating;
    }

    public String getNumDoors() {
        return NumDoors;
    }

    public void setNumDoors(String numDoors) {
        NumDoors = numDoors;
    }

    public String getPetrol() {
        return Petrol;
    }

    public void setPetrol(String petrol) {
        Petrol = petrol;
    }

    public String getCarImage() {
        return CarImage;
    }

    public void setCarImage(String carImage) {
        CarImage = carImage;
    }

    public String getCarName() {
        return CarName;
    }

    public void setCarName(String carName) {
        CarName = carName;
    }

    public String getMessage() {
        return Message;
    }

    public void setMessage(String message) {
        Message = message;
    }

    /**
     * May be null when the key is absent; unboxing it into an int then throws
     * NullPointerException.
     */
    public Integer getStatus() {
        return Status;
    }

    public void setStatus(Integer status) {
        Status = status;
    }

    /**
     * Same null rule as getStatus: unboxing an absent dataflow throws NullPointerException.
     */
    public Integer getDataFlow() {
        return DataFlow;
    }

    public void setDataFlow(Integer dataFlow) {
        DataFlow = dataFlow;
    }

    /**
     * Nested rows are printed through their own toString, so one envelope lists every row.
     * mincashbook and cardpaymentavailable appear as their raw strings, not as the converted
     * values the accessors return.
     */
    @Override
    public String toString() {
        return "CarListingResponseModel{" +
                "Message='" + Message + '\'' +
                ", Status=" + Status +
                ", DataFlow=" + DataFlow +
                ", Response=" + Response +
                ", CarName='" + CarName + '\'' +
                ", color='" + color + '\'' +
                ", CarImage='" + CarImage + '\'' +
                ", Petrol='" + Petrol + '\'' +
                ", Rating='" + Rating + '\'' +
                ", NumDoors='" + NumDoors + '\'' +
                ", NumSeats='" + NumSeats + '\'' +
                ", AcType='" + AcType + '\'' +
                ", Suitcases='" + Suitcases + '\'' +
                ", Transmission='" + Transmission + '\'' +
                ", Total_price='" + Total_price + '\'' +
                ", Theft_Waiver='" + Theft_Waiver + '\'' +
                ", supplier_company='" + supplier_company + '\'' +
                ", Start_date='" + Start_date + '\'' +
                ", end_date='" + end_date + '\'' +
                ", Start_time='" + Start_time + '\'' +
                ", End_time='" + End_time + '\'' +
                ", CarOwnerName='" + CarOwnerName + '\'' +
                ", BookingId='" + BookingId + '\'' +
                ", CarId='" + CarId + '\'' +
                ", Gps='" + Gps + '\'' +
                ", Driver='" + Driver + '\'' +
                ", Booster='" + Booster + '\'' +
                ", Child_Seat='" + Child_Seat + '\'' +
                ", Baby_Seat='" + Baby_Seat + '\'' +
                ", Location='" + Location + '\'' +
                ", DropLocation='" + DropLocation + '\'' +
                ", CompanyId='" + CompanyId + '\'' +
                ", droploc='" + droploc + '\'' +
                ", priceDay='" + priceDay + '\'' +
                ", Company_Logo='" + Company_Logo + '\'' +
                ", Car_description='" + Car_description + '\'' +
                ", Free_Cancellation='" + Free_Cancellation + '\'' +
                ", Unlimited_Mileage='" + Unlimited_Mileage + '\'' +
                ", Customer_Support='" + Customer_Support + '\'' +
                ", Collision_Demage_Waiver='" + Collision_Demage_Waiver + '\'' +
                ", Manage_Booking='" + Manage_Booking + '\'' +
                ", Car_Owneraddress='" + Car_Owneraddress + '\'' +
                ", Driver_price='" + Driver_price + '\'' +
                ", driver_age='" + driver_age + '\'' +
                ", gps_price='" + gps_price + '\'' +
                ", Child_Booster_price='" + Child_Booster_price + '\'' +
                ", Child_Seat_price='" + Child_Seat_price + '\'' +
                ", Baby_Seat_price='" + Baby_Seat_price + '\'' +
                ", Location_charge_price='" + Location_charge_price + '\'' +
                ", mincashbook='" + mincashbook + '\'' +
                ", hourdiff=" + hourdiff +
                ", Delivery='" + Delivery + '\'' +
                ", Delivery_price='" + Delivery_price + '\'' +
                ", Airport='" + Airport + '\'' +
                ", Airport_price='" + Airport_price + '\'' +
                ", cardpaymentavailable='" + cardpaymentavailable + '\'' +
                '}';
    }
}
